/*
 * MyBatis-Plus mapper exposing only the inherited BaseMapper CRUD for WmsStockDayStat.
 */
package com.branovik.stock.base.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.stock.base.model.WmsStockDayStat;

public interface WmsStockDayStatDao extends BaseMapper<WmsStockDayStat> {

}
