package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;

/**
 * Stand-in for XUpdate's parser interface (see com.xuexiang.xupdate.XUpdate): turns the raw reply
 * of the update URL into an UpdateEntity.
 */
public interface IUpdateParser {

    UpdateEntity parseJson(String json) throws Exception;
}
