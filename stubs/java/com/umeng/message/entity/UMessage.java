// Stand-in for Umeng (com.umeng), which no registry serves: only the members this app calls.
package com.umeng.message.entity;

/** A push message; none arrive here, since there is no push service. */
public class UMessage {
}
