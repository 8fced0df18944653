/*
 * Names two ad states, NONE and NORMAL, as a plain enum.
 */
package com.belsatro.caveman;

enum AdState {
    NONE, NORMAL
}
