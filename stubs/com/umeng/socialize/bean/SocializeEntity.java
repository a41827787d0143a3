// Stand-in for the Umeng social SDK's SocializeEntity: the shared item handed to the share listener; holds nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
