/*
 * Data holder pairing one banner with category labels and a further banner list.
 */
package com.pelbelia.main.shop.bean;

import java.util.List;

public class ShopTypeTopBean {
  public ShopIndexBannerBean banner;
  public List<ShopIndexLabelBean>category;
  public List<ShopIndexBannerBean>banner_new;
}
