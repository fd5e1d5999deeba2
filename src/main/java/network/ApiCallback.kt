package network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A server call's callback: an answer of any HTTP status goes to [onSuccess], a failure to reach
 * the server or to read its answer to [onError].
 */
abstract class ApiCallback<T> : Callback<T> {
    abstract fun onSuccess(call: Call<T>, response: Response<T>)

    abstract fun onError(call: Call<T>, t: Throwable)

    override fun onResponse(call: Call<T>, response: Response<T>) = onSuccess(call, response)

    override fun onFailure(call: Call<T>, t: Throwable) = onError(call, t)
}
