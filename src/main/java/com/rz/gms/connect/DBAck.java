/*
 * Marker type that adds nothing to the socket.io Ack callback.
 */
package com.rz.gms.connect;

import io.socket.client.Ack;

public interface DBAck extends Ack{

}
