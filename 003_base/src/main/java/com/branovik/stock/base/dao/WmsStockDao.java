package com.branovik.stock.base.dao;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.branovik.base.model.BarcodeInfo;
import com.branovik.stock.base.model.WmsStock;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface WmsStockDao extends BaseMapper<WmsStock> {


    /**
     * 累加总数量
     * <p>
     * 重要提示：如果删除操作,请传入负数
     *
     * @param id           储位库存主键
     * @param totalQty     总数量
     * @param frozenQty    冻结数量
     * @param updateInTime 是否更新入库时间
     * @param inTime       入库时间
     * @param lpnNo        托盘号
     */
    void addTotalQty(@Param("id") String id, @Param("totalQty") Long totalQty, @Param("frozenQty") Long frozenQty, @Param("updateInTime") boolean updateInTime, @Param("inTime") LocalDateTime inTime, @Param("lpnNo") String lpnNo);

    /**
     * The wrapper must be bound as "ew", the name MyBatis-Plus uses to find wrapper SQL segments.
     */
    IPage<WmsStock> queryStockSummary(IPage<WmsStock> page, @Param("ew") Wrapper<WmsStock> ew);

    /**
     * Owner and tenant filters travel beside the wrapper as their own named parameters.
     */
    IPage<WmsStock> queryMovePage(IPage<WmsStock> page, @Param("ew") Wrapper<WmsStock> ew, @Param("ownerId") String ownerId, @Param("tenantId") String tenantId);

    /**
     * Pallet and location filters are separate parameters, applied in addition to the wrapper
     * conditions.
     */
    IPage<WmsStock> queryInventoryPage(IPage<WmsStock> page, @Param("ew") Wrapper<WmsStock> ew, @Param("lpnNo") String lpnNo, @Param("locationCode") String locationCode, @Param("locationName") String locationName);

    /**
     * 统计当前项目占用的库位
     *
     * @param projectId 项目id
     * @return 占用库位数量
     */
    Long countOccupiedLocationByProject(@Param(value = "projectId") String projectId);

    /**
     * Unpaged, so every matching row comes back in one list.
     */
    List<WmsStock> listByBarcodeInfos(@Param("barcodeInfoList") List<BarcodeInfo> barcodeInfoList, @Param("projectId") String projectId, @Param("boxNo") String boxNo);

    /**
     * Paged form of listByBarcodeInfos. It adds a page and a wrapper but takes no boxNo.
     */
    IPage<WmsStock> listByBarcodeInfosPage(IPage<WmsStock> page, @Param("ew") Wrapper<WmsStock> ew, @Param("barcodeInfoList") List<BarcodeInfo> barcodeInfoList, @Param("projectId") String projectId);

    /**
     * 根据条码获取项目按月的库存统计数据
     * <p>
     * 结果格式如下：
     * [
     * {"totalQty":1,"outLockQty":0,"frozenQty":0,"usageQty":1}
     * ]
     * </p>
     *
     * @param barcodeInfoList 条码信息
     * @param projectId       项目id
     * @return
     */
    List<Map<String, Object>> listByBarcodeInfosStat(@Param("barcodeInfoList") List<BarcodeInfo> barcodeInfoList, @Param("projectId") String projectId);

    /**
     * 根据库位编码查询当前所在项目
     * <p>
     * 结果格式如下：
     * [
     * {"totalQty":1,"outLockQty":0,"frozenQty":0,"usageQty":1}
     * ]
     * </p>
     *
     * @param locationCodeList 库位编码
     * @param projectId        项目id
     * @return
     */
    List<Map<String, Object>> queryCurrentProjectByLocationStat(@Param("locationCodeList") List<String> locationCodeList, @Param("projectId") String projectId);


    /**
     * 物理删除
     *
     * @param ids 主键集合
     */
    void removePhysical(@Param("ids") List<String> ids);

    /**
     * 查询指定仓中心下,货位数量、总体积、总重量统计数据
     *
     * @param whCenterId
     * @return
     */
    List<Map<String, Object>> queryStockQtyAndWeightStat(@Param("whCenterId") String whCenterId);
}
