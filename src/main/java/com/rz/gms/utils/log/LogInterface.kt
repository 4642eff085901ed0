package com.rz.gms.utils.log

/**
 * Every member has an empty default body, so an implementation overrides only the levels it needs,
 * and any call it does not override silently does nothing. A call with one String argument binds
 * to the msg overload, not tag with no objects. The vararg objects are non-null Any.
 */
interface LogInterface {

    /**
     * The default ignores pathDir, and null is accepted, so calling init is optional for
     * implementations that do not override it.
     */
    fun init(pathDir: String?){}

    /**
     * show Verbose log.
     *
     * @param msg The message you would like logged.
     */
    fun v(msg: Any?){}

    /**
     * show Verbose log.
     *
     * @param tag  The tag of the log.
     * @param vararg objects Objects to log.
     */
    fun v(tag: String?, vararg objects: Any){}

    /**
     * show Debug log.
     *
     * @param msg The message you would like logged.
     */
    fun d(msg: Any?){}

    /**
     * show Debug log.
     *
     * @param tag  The tag of the log.
     * @param vararg objects Objects to log.
     */
    fun d(tag: String?, vararg objects: Any){}

    /**
     * Show Info log.
     *
     * @param msg The message you would like logged.
     */
    fun i(msg: Any?){}

    /**
     * show Info log.
     *
     * @param tag  The tag of the log.
     * @param vararg objects Objects to log.
     */
    fun i(tag: String?, vararg objects: Any){}

    /**
     * Show Warning log.
     *
     * @param msg The message you would like logged.
     */
    fun w(msg: Any?){}

    /**
     * show warning log.
     *
     * @param tag  The tag of the log.
     * @param vararg objects Objects to log.
     */
    fun w(tag: String?, vararg objects: Any){}

    /**
     * show error log.
     *
     * @param msg The message you would like logged.
     */
    fun e(msg: Any?){}

    /**
     * Show error log.
     *
     * @param tag  The tag of the log.
     * @param vararg objects Objects to log.
     */
    fun e(tag: String?, vararg objects: Any){}

    /**
     * Show assertion or WTFs.
     *
     * @param msg The message you would like logged.
     */
    fun a(msg: Any?){}

    /**
     * Show assertion or WTFs.
     *
     * @param tag  The tag of the log.
     * @param vararg objects Objects to log.
     */
    fun a(tag: String?, vararg objects: Any){}

    /**
     * show a json Format.
     *
     * @param jsonFormat json format
     */
    fun logJson(jsonFormat: String?){}

    /**
     * show a json Format.
     *
     * @param tag Used to identify the source of a log message.
     * @param jsonFormat json format
     */
    fun logJson(tag: String?, jsonFormat: String?){}

}
