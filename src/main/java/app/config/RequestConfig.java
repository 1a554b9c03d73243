package app.config;

import app.graphql.RequestBase;

/** Request settings (headers) of a request not sent by the GraphQL client. */
public class RequestConfig extends RequestBase {
}
