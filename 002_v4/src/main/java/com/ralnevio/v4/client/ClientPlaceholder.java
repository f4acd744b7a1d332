/*
 * Declares an empty package-private class with no members.
 */
package com.ralnevio.v4.client;

class ClientPlaceholder {

}
