/*
 * Plain holder for a banner's picture address and its link address.
 */
package com.zm.importmall.module.home.entity;

public class BannerEntity {
    public String photoUrl;
    public String url;
}
