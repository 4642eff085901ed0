/*
 * Implements LogInterface by sending every call to one shared SLF4J logger named gms-jvm, with
 * each level method going to the matching SLF4J level, a and v both going to trace, and logJson
 * going to info. Each message carries its tag, or a literal null for the tag-less overloads, and a
 * caller location that objectsToString reads from the current thread's stack.
 */
package com.rz.gms

import com.rz.gms.utils.log.LogInterface
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class JavaLogImpl : LogInterface {

    override fun init(pathDir: String?) {
        super.init(pathDir)
    }

    override fun v(msg: Any?) {
        logger.trace("tag: ${null}, msg: ${objectsToString(msg)}")
    }

    override fun d(msg: Any?) {
        logger.debug("tag: ${null}, msg: ${objectsToString(msg)}")
    }

    override fun i(msg: Any?) {
        logger.info("tag: ${null}, msg: ${objectsToString(msg)}")
    }

    override fun w(msg: Any?) {
        logger.warn("tag: ${null}, msg: ${objectsToString(msg)}")
    }

    override fun e(msg: Any?) {
        logger.error("tag: ${null}, msg: ${objectsToString(msg)}")
    }

    override fun a(msg: Any?) {
        logger.trace("tag: ${null}, msg: ${objectsToString(msg)}")
    }

    override fun logJson(jsonFormat: String?) {
        logger.info("tag: ${null}, msg: ${objectsToString(jsonFormat)}")
    }

    override fun v(tag: String?, vararg objects: Any) {
        logger.trace("tag: $tag, msg: ${objectsToString(*objects)}")
    }

    override fun d(tag: String?, vararg objects: Any) {
        logger.debug("tag: $tag, msg: ${objectsToString(*objects)}")
    }

    override fun i(tag: String?, vararg objects: Any) {
        logger.info("tag: $tag, msg: ${objectsToString(*objects)}")
    }

    override fun w(tag: String?, vararg objects: Any) {
        logger.warn("tag: $tag, msg: ${objectsToString(*objects)}")
    }

    override fun e(tag: String?, vararg objects: Any) {
        logger.error("tag: $tag, msg: ${objectsToString(*objects)}")
    }

    override fun a(tag: String?, vararg objects: Any) {
        logger.trace("tag: $tag, msg: ${objectsToString(*objects)}")
    }

    override fun logJson(tag: String?, jsonFormat: String?) {
        logger.info("tag: $tag, msg: ${objectsToString(jsonFormat)}")
    }

    private fun objectsToString(vararg objects: Any?): String {
        val stackTraceElements = Thread.currentThread().stackTrace
        // Frames are counted from getStackTrace at 0, this method at 1 and the overriding log
        // method at 2, so frame 4 is two calls above that method; adding or removing a wrapper
        // layer changes which code location gets reported.
        val targetStackTraceElement = stackTraceElements[4]
        val className = targetStackTraceElement.className
        val methodName = stackTraceElements[4].methodName
        val lineNumber = stackTraceElements[4].lineNumber
        val ss = className + "(" + lineNumber + ")" + methodName
        var s = "[[$ss]] param::"

        // Each argument becomes [index]=value plus ", ", so arguments "a" and 5 give "[0]=a,
        // [1]=5, " with a trailing separator, and a null argument prints as null.
        for ((index, `object`) in objects.withIndex()) {
            s += "[" + index + "]=" + `object` + ", "
        }
        return s
    }
    companion object {
        private val logger: Logger = LoggerFactory.getLogger("gms-jvm")
    }
}
