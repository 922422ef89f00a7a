// Stand-in for the Facebook SDK's exception: plain, no Facebook service here.
package com.facebook;

public class FacebookException extends RuntimeException {
}
