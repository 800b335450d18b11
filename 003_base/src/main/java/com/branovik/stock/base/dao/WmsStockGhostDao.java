/*
 * MyBatis-Plus mapper exposing only the inherited BaseMapper CRUD for WmsStockGhost.
 */
package com.branovik.stock.base.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.stock.base.model.WmsStockGhost;

public interface WmsStockGhostDao extends BaseMapper<WmsStockGhost> {
}
