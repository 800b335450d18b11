package com.branovik.stock.check.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.stock.check.model.WmsInventoryTask;

/**
 * <p>
 * 盘点任务表 Mapper 接口
 * </p>
 *
 *
 */
public interface WmsInventoryTaskDao extends BaseMapper<WmsInventoryTask> {

}
