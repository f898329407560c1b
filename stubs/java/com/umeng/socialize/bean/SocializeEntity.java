/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize.bean.SocializeEntity): the share's record, handed to
 * the listener; the app reads nothing from it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
