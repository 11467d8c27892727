/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the share service's entity, handed to the post
 * listener with the result (the app does not look into it).
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
