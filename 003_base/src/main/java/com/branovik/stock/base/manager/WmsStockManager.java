/*
 * Contract for stock detail rows (WmsStock): creating them, keyed and paged queries, out, move and
 * stocktake locks and their release, freeze and thaw, adjustments, moves, owner transfer,
 * container merge and history records. Lock and container operations report through CommonResult,
 * while the rest return the affected data, a count or nothing. Many lookups come in pairs, one
 * keyed by location code and one by container code (lpnNo).
 */
package com.branovik.stock.base.manager;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.base.model.OrderGoodsInfo;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.stock.base.dto.ReleaseOutLockDto;
import com.branovik.stock.base.dto.StockAdjustDataDto;
import com.branovik.stock.base.dto.UpdateStockLocationDto;
import com.branovik.stock.base.dto.WmsStockDto;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.vo.BatchStockAdjustData;
import com.branovik.stock.base.vo.BatchStockRealseOutOfLockData;
import com.branovik.stock.base.vo.LocationStockVO;
import com.branovik.stock.base.vo.LockStockHistoryVO;
import com.branovik.stock.base.vo.QueryStocksVO;
import com.branovik.stock.base.vo.StockByBarcodeStatVO;
import com.branovik.stock.base.vo.StockCacheVO;
import com.branovik.stock.base.vo.StockCheckVo;
import com.branovik.stock.base.vo.StockMoveVO;
import com.branovik.stock.base.vo.StockOutVO;
import com.branovik.stock.base.vo.StocktakeVO;
import com.branovik.stock.base.vo.TransOwnerVO;
import com.branovik.stock.base.vo.WmsStockImportVO;
import com.branovik.stock.base.vo.WmsStockVO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基础管理 - 库存 接口
 */
public interface WmsStockManager extends BaseManager<WmsStock> {

    WmsStock getDetail(String id);

    /**
     * Takes a candidate row as the search key and returns a stored WmsStock.
     */
    WmsStock findExistingStock(WmsStock stock);

    void createWmsStock(WmsStock wmsStock);

    void createWmsStockBatch(List<WmsStock> wmsStocks);

    void createContainerWmsStock(WmsStock wmsStock);

    /**
     * Records lock history from prepared LockStockHistoryVO entries rather than from stock rows.
     */
    void addStockLockHistory(List<LockStockHistoryVO> lockStockHistoryVOList);

    PageList<LocationStockVO> queryInventoryPage(QueryFilter<WmsStock> queryFilter);

    PageList<WmsStock> queryGoodsInventoryPage(QueryFilter<WmsStock> queryFilter);

    /**
     * Takes the WmsStockDto criteria and returns the allocated stock as WmsStockVO rows.
     */
    List<WmsStockVO> lockOutStock(WmsStockDto wmsStockDto);

    void updateBatchAndReleaseLocation(List<WmsStock> wmsStockList);

    List<WmsStock> queryByLocation(String locationCode);

    /**
     * moveStockIds arrives as one String rather than a list, and the outcome comes back in a
     * CommonResult.
     */
    CommonResult<String> checkMoveStockByLocation(String whCenterId, String projectId, String locationCode, String moveStockIds);

    /**
     * The location, container and id variants share type, historyType, businessType and bizNo, so
     * each move lock carries the same history kind and business number. The id variant drops the
     * warehouse and project ids.
     */
    CommonResult<String> moveLockStockByLocation(String type, String whCenterId, String projectId, String locationCode, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo);

    CommonResult<String> moveLockStockByLpnNo(String type, String whCenterId, String projectId, String lpnNo, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo);

    CommonResult<String> moveLockStockByIds(String type, List<String> ids, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo);

    /**
     * Same WmsStockDto input and WmsStockVO list output as lockOutStock, under a separate entry
     * point.
     */
    List<WmsStockVO> lockOutStockByStrategy(WmsStockDto wmsStockDto);

    List<WmsStock> queryOutStock(List<WmsStockDto> wmsStockDtoList);

    /**
     * Returns the stock rows wrapped in a CommonResult.
     */
    CommonResult<List<WmsStock>> verifyContainerWmsStock(WmsStock wmsStock);

    CommonResult<String> lockContainerOutWmsStock(List<String> stockIds, String bizNo);

    /**
     * Mirror of lockContainerOutWmsStock, taking the same stock id list and business number.
     */
    CommonResult<String> unLockContainerOutWmsStock(List<String> stockIds, String bizNo);

    CommonResult<String> outContainerWmsStock(List<WmsStock> wmsStocks);

    List<WmsStock> queryUseStockByLpnNo(String containerCode);

    List<WmsStock> queryUseStockByLocationCode(String locationCode);

    PageList<WmsStock> queryStockSummary(QueryFilter<WmsStock> queryFilter);

    List<String> getLocationCodesByProjectIdAndBatchNo(String projectId, String batchNo);

    List<String> getLocationCodesByGoodsId(String goodsId);

    /**
     * adjust, freeze and thaw each return a Long. freeze and thaw address one stock row by id with
     * a Long quantity.
     */
    Long adjust(StockAdjustDataDto stockAdjustData);

    Long freeze(String id, Long frozenQty);

    Long thaw(String id, Long thawQty);

    PageList<WmsStock> queryMovePage(QueryFilter<WmsStock> queryFilter, String ownerId);

    /**
     * Both imports take the parsed WmsStockImportVO rows and return a String result.
     */
    String importData(List<WmsStockImportVO> data);

    String emptyContainerImport(List<WmsStockImportVO> data);

    /**
     * Single-row form of releaseOutLocks. outLockQty is a primitive long, matching
     * ReleaseOutLockDto.
     */
    void releaseOutLock(String stockId, long outLockQty);

    List<OrderGoodsInfo> getCloutInInfoByWmsTaskNo(String containerNo);

    List<WmsStock> listByBarcode(String barcode);

    void stockMove(StockMoveVO stockMoveVO);

    List<WmsStock> queryCurrentProjectByLocation(String locationCode);

    /**
     * Paged and statistics counterparts of queryCurrentProjectByLocation, keyed by the same
     * location code.
     */
    PageList<WmsStock> queryCurrentProjectByLocationPage(QueryFilter<WmsStock> queryFilter, String locationCode);

    CommonResult<StockByBarcodeStatVO> queryCurrentProjectByLocationStat(String locationCode);

    List<WmsStock> queryCurrentProjectByLpnNo(String containerCode);

    /**
     * boxNo narrows the barcode lookup only in this list form; the paged and statistics forms take
     * just the barcode and owner code.
     */
    List<WmsStock> queryCurrentProjectByBarcode(String barcode, String ownerCode, String boxNo);

    PageList<WmsStock> queryCurrentProjectByBarcodePage(QueryFilter<WmsStock> queryFilter, String barcode, String ownerCode);

    CommonResult<StockByBarcodeStatVO> queryCurrentProjectByBarcodeStat(String barcode, String ownerCode);

    void transOwner(TransOwnerVO transOwnerVO);

    /**
     * Batch form, taking one ReleaseOutLockDto per stock row.
     */
    void releaseOutLocks(List<ReleaseOutLockDto> releaseOutLockDtos);

    void stockCheck(StockCheckVo stockCheckVo);

    PageList<WmsStock> queryIgnoreProject(QueryFilter<WmsStock> queryFilter);

    void removePhysical(List<String> ids);

    /**
     * Takes a Set, so duplicate stock ids collapse before the call.
     */
    void changeStockAndReleaseLocation(Set<String> stockIds);

    List<WmsStock> queryUseStockByLpnNos(List<String> lpnNos);

    /**
     * Takes the location-update body shared with the check side.
     */
    void updateStockLocation(UpdateStockLocationDto dto);

    void updateOutMoveStockQtyBatch(List<WmsStock> wmsStocks);

    void batchAdjust(BatchStockAdjustData batchStockAdjustData);

    /**
     * Stocktake locks by location, container or ids. Unlike the move locks, none of them takes a
     * project id, and the id variant keeps the warehouse id.
     */
    CommonResult<String> inventoryLockStockByLocation(String type, String whCenterId, String locationCode, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo);

    CommonResult<String> inventoryLockStockByLpnNo(String type, String whCenterId, String lpnNo, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo);

    CommonResult<String> inventoryLockStockByIds(List<String> stockIds, String type, String whCenterId, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo);

    void stockTake(List<StocktakeVO> stocktakeVOs);

    /**
     * Batch release of out locks described by BatchStockRealseOutOfLockData, alongside
     * releaseOutLocks.
     */
    void batchReaseOutOfLock(BatchStockRealseOutOfLockData batchStockRealseOutOfLockData);

    void moveStock2Cache(StockCacheVO stockCacheVO);

    String queryContainerLockStatus(String containerCode);

    List<Map<String, Object>> queryStockQtyAndWeightStat(String whCenterId);

    PageList<WmsStock> partnerQuery(QueryFilter<WmsStock> queryFilter);

    /**
     * Takes the source and target container codes plus a business number.
     */
    void merge(String sourceContainerCode, String targetContainerCode, String bizNo);

    /**
     * One StockOutVO per stock row, giving the detail id and the quantity to take out.
     */
    void stockOut(List<StockOutVO> stockOutVOList);

    List<WmsStock> queryCurrentProjectByBoxNo(String boxNo);

    List<WmsStock> getStockTakeLockByLpnNos(List<String> lpnNos);

    PageList<WmsStock> queryStocks(QueryStocksVO queryStocksVO);

    /**
     * Takes stock rows, a history type, a remark and a business number for the history records.
     */
    void addStockHistories(List<WmsStock> wmsStocks, WmsStockHistoryTypeDict historyTypeDict, String remark, String bizNo);
}
