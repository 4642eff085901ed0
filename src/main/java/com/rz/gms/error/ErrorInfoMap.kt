package com.rz.gms.error

import com.rz.gms.ErrorInfo

/**
 * Singleton lookup that turns an operation type key plus a numeric code into an ErrorInfo, filling
 * its table lazily per type on first use. The same code means different things under different
 * types, so a code alone is not enough to pick a message.
 */
object ErrorInfoMap {
    /**
     * Maps each type key to its list of known ErrorInfo entries. A key is present only after
     * getErrorMsg has asked for that type once, or after a registration function has run;
     * clearErrorInfoMap empties it again.
     */
    var errorInfoMap: HashMap<String, ArrayList<ErrorInfo>> = HashMap()

    /**
     * Each TYPE_ string is both the map key and the selector matched in getErrorMsg's when, so the
     * registration function for a type must store its list under the same constant.
     */
    val TYPE_LeaveChannelError: String = "LeaveChannelError"
    val TYPE_JoinChannelError: String = "JoinChannelError"
    val TYPE_GetChannelMemberCountError: String = "GetChannelMemberCountError"
    val TYPE_GetChannelMembersError: String = "GetChannelMembersError"
    val TYPE_SetChannelAttributesError: String = "SetChannelAttributesError"
    val TYPE_SendChannelMessageError: String = "SendChannelMessageError"
    val TYPE_SetLocalUserAttributes: String = "SetLocalUserAttributes"
    val TYPE_AddOrUpdateLocalUserAttributes: String = "AddOrUpdateLocalUserAttributes"
    val TYPE_PeerMessageError: String = "PeerMessageError"
    /**
     * The string values of these keys match their own names, so a caller passing the raw string
     * gets the same result as passing the constant.
     */
    val TYPE_addOrUpdateChannelAttributes = "addOrUpdateChannelAttributes"
    val TYPE_getUserAttributesByKeys = "getUserAttributesByKeys"
    val TYPE_getUserAttributes = "getUserAttributes"
    val TYPE_invitationOp = "invitationOp"
    /**
     * These four are declared var, so both the when branch and the map key use whatever value each
     * one holds at the time of the lookup.
     */
    var TYPE_deleteChannelAttributesByKeys = "deleteChannelAttributesByKeys"
    var TYPE_deleteLocalUserAttributesByKeys = "deleteLocalUserAttributesByKeys"
    var TYPE_SubscribePeersOnlineStatus = "subscribePeersOnlineStatus"
    var TYPE_SubscribePeersAttrs = "subscribePeersAttrs"

    /**
     * Returns the ErrorInfo whose errorCode equals code within the list for typeError. For
     * example, getErrorMsg(TYPE_JoinChannelError, 5) registers the join list and returns
     * JOIN_CHANNEL_ERR_EXCEED_LIMIT, while code 4 under the same type yields a new ErrorInfo(4,
     * "has errors").
     */
    fun getErrorMsg(typeError: String, code: Int): com.rz.gms.ErrorInfo {
        var errorsList: ArrayList<com.rz.gms.ErrorInfo>?
        errorsList = errorInfoMap[typeError]
        // The error list for a type is registered lazily on its first lookup
        if (errorsList == null) {
            // The when has no else branch, so a type key that matches none of these constants
            // registers nothing and leaves the map unchanged.
            when (typeError) {
                TYPE_LeaveChannelError -> addLeaveChannelError()
                TYPE_JoinChannelError -> addJoinChannelError()
                TYPE_GetChannelMemberCountError -> addGetChannelMemberCountError()
                TYPE_GetChannelMembersError -> addGetChannelMembersError()
                TYPE_SetChannelAttributesError -> addSetChannelAttributesError()
                TYPE_SendChannelMessageError -> addSendChannelMessageError()
                TYPE_SetLocalUserAttributes -> addSetLocalUserAttributes()
                TYPE_AddOrUpdateLocalUserAttributes -> addAddOrUpdateLocalUserAttributes()
                TYPE_PeerMessageError -> addPeerMessageError()
                TYPE_addOrUpdateChannelAttributes -> addOrUpdateChannelAttributes()
                TYPE_getUserAttributesByKeys -> getUserAttributesByKeys()
                TYPE_getUserAttributes -> getUserAttributes()
                TYPE_invitationOp -> invitationOp()
                TYPE_deleteChannelAttributesByKeys -> deleteChannelAttributesByKeys()
                TYPE_deleteLocalUserAttributesByKeys -> deleteLocalUserAttributesByKeys()
                TYPE_SubscribePeersOnlineStatus -> subscribePeersOnlineStatus()
                TYPE_SubscribePeersAttrs -> subscribePeersAttrs()
            }
        }
        // The map is read again because the registration call stored a new list in the map, while
        // the local variable still holds the null from the first read.
        errorsList = errorInfoMap[typeError]
        // The list is still null here only when typeError matched no registration branch. The
        // caller then gets the generic message with its own code echoed back.
        if (errorsList == null) {
            return com.rz.gms.ErrorInfo(code, "has errors")
        }
        errorsList.let {
            // Linear scan in list order, where the first entry with an equal errorCode wins. A
            // match returns the instance stored in the map, not a copy, so any change a caller
            // makes to it is seen by later lookups.
            for (it in errorsList) {
                if (it.errorCode == code) {
                    return it
                }
            }
        }
        // Reached when the type is known but no entry has this code; a new fallback ErrorInfo is
        // built on each call.
        return com.rz.gms.ErrorInfo(code, "has errors")
    }

    /**
     * Each registration function builds a fresh list and puts it under its key. Because put
     * replaces any existing list, calling one twice leaves only the latest list.
     */
    private fun subscribePeersAttrs() {
        val str: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                6,
                "SUBSCRIPTION_ERR_OVER_LIMIT",
            )
        )
        errorInfoMap.put(
            TYPE_SubscribePeersAttrs, str
        )
    }

    /**
     * Holds the same single code 6 entry as subscribePeersAttrs but under its own key, so the two
     * types are looked up and cleared independently.
     */
    private fun subscribePeersOnlineStatus() {
        val str: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                6,
                "SUBSCRIPTION_ERR_OVER_LIMIT",
            )
        )
        errorInfoMap.put(
            TYPE_SubscribePeersOnlineStatus, str
        )
    }

    /**
     * Registers code 3 as the only known error for this type; every other code falls through to
     * the generic message.
     */
    private fun deleteChannelAttributesByKeys() {
        val str: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                3,
                "TYPE_deleteChannelAttributesByKeys invalued argument",
            )
        )
        errorInfoMap.put(
            TYPE_deleteChannelAttributesByKeys, str
        )
    }

    private fun deleteLocalUserAttributesByKeys() {
        val str: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                3,
                "TYPE_deleteLocalUserAttributesByKeys invalued argument",
            )
        )
        errorInfoMap.put(
            TYPE_deleteLocalUserAttributesByKeys, str
        )
    }

    /**
     * Code 3 and code 4 are the two distinct outcomes known for invitationOp; lookups for any
     * other code get the fallback.
     */
    private fun invitationOp() {
        val str: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                3,
                "TYPE_invitationOp invalued state",
            ), com.rz.gms.ErrorInfo(
                4,
                "TYPE_invitationOp USER OFFLINE",
            )
        )
        errorInfoMap.put(
            TYPE_invitationOp, str
        )
    }

    /**
     * Only code 6 is known for getUserAttributes, whereas getUserAttributesByKeys below also knows
     * code 3.
     */
    private fun getUserAttributes() {
        val str: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                6,
                "getUserAttributesByKeys not exits user",
            )
        )
        errorInfoMap.put(
            TYPE_getUserAttributes, str
        )
    }

    /**
     * The two entries have different codes, so their order in the list does not change which one a
     * lookup returns.
     */
    private fun getUserAttributesByKeys() {
        val str: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                6,
                "getUserAttributesByKeys not exits user",
            ),
            com.rz.gms.ErrorInfo(
                3,
                "getUserAttributesByKeys invalued argument",
            ),
        )
        errorInfoMap.put(
            TYPE_getUserAttributesByKeys, str
        )
    }

    private fun addOrUpdateChannelAttributes() {
        val str: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                4,
                "ADD_OR_UPDATE_CHANNEL_ATTRIBUTES_EXCEED_LIMIT",
            )
        )
        errorInfoMap.put(
            TYPE_addOrUpdateChannelAttributes, str
        )
    }

    /**
     * Four codes, 3, 4, 6 and 7, are known for peer messages; code 5 is absent and gets the
     * generic message.
     */
    private fun addPeerMessageError() {
        val str: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                3,
                "PEER_MESSAGE_ERR_PEER_UNREACHABLE",
            ),
            com.rz.gms.ErrorInfo(
                4,
                "PEER_MESSAGE_ERR_CACHED_BY_SERVER",
            ),
            com.rz.gms.ErrorInfo(
                6,
                "PEER_MESSAGE_ERR_INVALID_USERID",
            ),
            com.rz.gms.ErrorInfo(
                7,
                "PEER_MESSAGE_ERR_INVALID_MESSAGE",
            )
        )
        errorInfoMap.put(
            TYPE_PeerMessageError, str
        )
    }

    private fun addAddOrUpdateLocalUserAttributes() {
        val str: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                4,
                "ADD_OR_UPDATE_LOCAL_USER_ATTRIBUTES_EXCEED_LIMIT",
            )
        )
        errorInfoMap.put(
            TYPE_AddOrUpdateLocalUserAttributes, str
        )
    }

    /**
     * This function and addAddOrUpdateLocalUserAttributes both use code 4 but store it under
     * separate keys, so each message is returned only for its own type.
     */
    private fun addSetLocalUserAttributes() {
        val str: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                4,
                "SET_LOCAL_USER_ATTRIBUTES_EXCEED_LIMIT"
            )
        )
        errorInfoMap.put(
            TYPE_SetLocalUserAttributes, str
        )
    }

    private fun addSendChannelMessageError() {
        val sendChannelMessageError: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                4, "SEND_CHANNEL_MESSAGE_ERROR_EXCEED_LIMIT"
            ),
            com.rz.gms.ErrorInfo(
                5, "SEND_CHANNEL_MESSAGE_ERROR_NOT_JOIN"
            )
        )
        errorInfoMap.put(
            TYPE_SendChannelMessageError, sendChannelMessageError
        )
    }

    /**
     * Code 6 here is LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL, while under TYPE_JoinChannelError the same
     * code 6 resolves to JOIN_CHANNEL_ERR_ALREADY_JOINED.
     */
    private fun addLeaveChannelError() {
        val leaveChannelError: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                3, "LEAVE_CHANNEL_ERR_INVALID_ARGUMENT"
            ),
            com.rz.gms.ErrorInfo(
                6, "LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL"
            )
        )
        errorInfoMap.put(
            TYPE_LeaveChannelError, leaveChannelError
        )
    }

    private fun addJoinChannelError() {
        val joinChannelError: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                3, "JOIN_CHANNEL_ERR_INVALID_ARGUMENT"
            ),
            com.rz.gms.ErrorInfo(
                5, "JOIN_CHANNEL_ERR_EXCEED_LIMIT"
            ),
            com.rz.gms.ErrorInfo(
                6, "JOIN_CHANNEL_ERR_ALREADY_JOINED"
            )
        )
        errorInfoMap.put(
            TYPE_JoinChannelError, joinChannelError
        )
    }

    /**
     * The only list with a code 2 entry; code 5 here carries the member count limit message.
     */
    private fun addGetChannelMemberCountError() {
        val getChannelMemberCountError: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                2, "GET_CHANNEL_MEMBER_COUNT_ERR_INVALID_ARGUMENT"
            ),
            com.rz.gms.ErrorInfo(
                5, "GET_CHANNEL_MEMBER_COUNT_ERR_OVERLIMIT_32"
            )
        )
        errorInfoMap.put(
            TYPE_GetChannelMemberCountError, getChannelMemberCountError
        )
    }

    /**
     * Code 5 is the only known code for this type; any other code falls through to the fallback.
     */
    private fun addGetChannelMembersError() {
        val getChannelMembersError: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                5, "GET_CHANNEL_MEMBERS_ERROR_NOT_JOIN"
            )
        )
        errorInfoMap.put(
            TYPE_GetChannelMembersError, getChannelMembersError
        )
    }

    private fun addSetChannelAttributesError() {
        val setChannelAttributesError: ArrayList<com.rz.gms.ErrorInfo> = arrayListOf(
            com.rz.gms.ErrorInfo(
                4, "SET_CHANNEL_ATTRIBUTES_ERROR_EXCEED_LIMIT"
            )
        )
        errorInfoMap.put(
            TYPE_SetChannelAttributesError, setChannelAttributesError
        )
    }

    /**
     * Removes every registered list. The next getErrorMsg call for any type runs its registration
     * function again, so lookups still work after clearing.
     */
    fun clearErrorInfoMap() {
        errorInfoMap?.clear()
    }
}
