/*
 * Empty class in the userinfo package, with no fields or methods.
 */
package org.cyridor.hello.userinfo;

public class UserInfoActivity {
}
