// Stand-in for OkHttp's call as the app names it: the request a callback answers.
package http;

public interface HttpCall {
}
