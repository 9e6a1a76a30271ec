package com.valmelia.booking.lib.network.http.response;

/**
 * The web service's plain answer to a request that returns no data.
 */
public class WsResponse {
}
