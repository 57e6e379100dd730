package app.http;

/**
 * Request methods DefaultRequest sends.
 */
public enum HttpMethod {
    POST
}
