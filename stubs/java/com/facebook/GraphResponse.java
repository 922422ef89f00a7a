// Stand-in for the Facebook SDK's Graph response: plain, no Facebook service here.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
