/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package org.cyridor.hello.report;

public class UmengPushService {
}
