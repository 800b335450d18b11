package com.branovik.stock.check.dao;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.branovik.stock.check.model.WmsInventoryStock;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 盘点库存 Mapper 接口
 * </p>
 *
 *
 */
public interface WmsInventoryStockDao extends BaseMapper<WmsInventoryStock> {

    /**
     * 分页查询盘点异常单据
     *
     * @param page         分页参数
     * @param queryWrapper 查询条件
     * @return 分页结果
     */
    IPage<WmsInventoryStock> queryAbnormalPage(IPage<WmsInventoryStock> page, @Param("ew") Wrapper<WmsInventoryStock> queryWrapper);
}
