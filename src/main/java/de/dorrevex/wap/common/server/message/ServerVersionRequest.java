/*
 * Empty message type with no fields, so an instance carries nothing beyond its class.
 */
package de.dorrevex.wap.common.server.message;

public class ServerVersionRequest {

}
