package com.branovik.stock.check.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.stock.check.model.WmsInventory;

/**
 * <p>
 * 盘点表 Mapper 接口
 * </p>
 *
 *
 */
public interface WmsInventoryDao extends BaseMapper<WmsInventory> {

}
