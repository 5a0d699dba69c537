/*
 * Declares an empty class with no fields, constructor arguments or methods.
 */
package com.dravinex.iptv.data.model

class `HeartbeatRequest$$ExternalSyntheticBackport1`
