/*
 * Declares the Retrofit calls to a panel server: two streamed .ovpn certificate downloads, a
 * form-posted VPN server list request and a JSON heartbeat.
 */
package com.dravinex.iptv.data.remote

import com.dravinex.iptv.data.model.HeartbeatRequest
import com.dravinex.iptv.data.model.HeartbeatResponse
import com.dravinex.iptv.data.model.VpnServersResponseDto

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming

interface PanelApi {

    @GET("api/cert/vpn_black_tcp.ovpn")
    @Streaming
    suspend fun getVpnCertTcp(): Response<ResponseBody>

    @GET("api/cert/vpn_black_udp.ovpn")
    @Streaming
    suspend fun getVpnCertUdp(): Response<ResponseBody>

    /**
     * Only r and sc must be passed. m, ak and allowedKey fall back to fixed defaults, and all five
     * are sent as URL-encoded form fields.
     */
    @FormUrlEncoded
    @POST("request_api.php")
    suspend fun getVpnServers(
        @Field("m") m: String = "getvpnserver",
        @Field("ak") ak: String = "YOUR_API_KEY",
        @Field("r") r: String,
        @Field("allowedKey") allowedKey: String = "YOUR_ALLOWED_KEY",
        @Field("sc") sc: String
    ): Response<VpnServersResponseDto>

    @POST("api/heartbeat")
    suspend fun heartbeat(@Body request: HeartbeatRequest): Response<HeartbeatResponse>
}
