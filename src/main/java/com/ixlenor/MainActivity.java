/*
 * A ReactActivity with nothing added, so all its behaviour is ReactActivity's own.
 */
package com.ixlenor;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
}
