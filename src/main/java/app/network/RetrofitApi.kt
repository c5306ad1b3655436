package app.network

import an.e0_2
import an.g0_2
import wn.a_2
import wn.d_2
import wn.e_2
import wn.f_2
import wn.i_2
import wn.o_2
import wn.u_2
import wn.w_2
import wn.y_2

/**
 * Every call except download takes the access_token value first. ApiClient always passes the
 * literal "token".
 */
interface RetrofitApi {
    @f_2
    fun get(
        @i_2("access_token") accessToken: String?,
        @y_2 url: String,
        @u_2 params: MutableMap<String, String>?
    ): xi.f_2<g0_2>

    @e_2
    @o_2
    fun postForm(
        @i_2("access_token") accessToken: String?,
        @y_2 url: String,
        @d_2 params: MutableMap<String, String>?
    ): xi.f_2<g0_2>

    @o_2
    fun postJson(
        @i_2("access_token") accessToken: String?,
        @y_2 url: String,
        @a_2 jsonBody: e0_2?
    ): xi.f_2<g0_2>

    /**
     * Declared with hasBody = true, so the params map is sent as a body rather than a query.
     */
    @wn.h_2(hasBody = true, method = "DELETE")
    fun delete(
        @i_2("access_token") accessToken: String?,
        @y_2 url: String,
        @a_2 map: MutableMap<String, String>?
    ): xi.f_2<g0_2>

    @f_2
    @w_2
    fun download(@y_2 url: String): xi.f_2<g0_2>
}
