/*
 * Turns open-API request payloads into StockOperateDto commands for the stock service. Each method
 * picks a StockOperateType, sets whichever of quantity mode, lock mode, business number, WMS task
 * code and extension entries that operation uses, and wraps the affected stock as a list of
 * StockItem. Items identify stock in one of three ways: a key passed to StockItem.of (stock ids,
 * container codes or an LPN number), a setStockId call, or a WmsStock template built with
 * DtoAssembler.convert. The methods keep no state between calls.
 */
package com.branovik.stock.base.controller.openController;

import com.branovik.base.util.DtoAssembler;
import com.branovik.stock.api.dto.StockExtKeys;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.controller.openController.dto.LockStockHistoryOpenDto;
import com.branovik.stock.base.controller.openController.dto.ReleaseOutLockOpenDto;
import com.branovik.stock.base.controller.openController.dto.StockAdjustDataOpenDto;
import com.branovik.stock.base.controller.openController.dto.StockCacheOpenDto;
import com.branovik.stock.base.controller.openController.dto.WmsStockInfoOpenDto;
import com.branovik.stock.base.dto.UpdateStockLocationDto;
import com.branovik.stock.base.model.WmsStock;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class StockOpenDtoAssembler {
    /**
     * 将WmsStockInfoOpenDto转换为库存操作DTO
     *
     * @param openDto 外部调用输入
     * @return 操作DTO
     */
    public StockOperateDto fromInbound(WmsStockInfoOpenDto openDto) {
        // The open DTO becomes a WmsStock that serves as the item's stock template. The same
        // entity supplies totalQty and frozenQty, so the item's quantities always equal those on
        // the template built from the request.
        WmsStock wmsStockInfo = DtoAssembler.convert(openDto, WmsStock.class);
        // DELTA mode makes the quantities increments to existing stock. The business number is the
        // prefix plus the current epoch milliseconds, so a clock reading of 12345 gives
        // "INBOUND_12345".
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.INBOUND.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA)
                .setBizNo("INBOUND_" + System.currentTimeMillis());
        stockOperateDto.setItems(List.of(new StockItem()
                .setStockTemplate(wmsStockInfo)
                .setTotalQty(wmsStockInfo.getTotalQty())
                .setFrozenQty(wmsStockInfo.getFrozenQty())
        ));
        return stockOperateDto;
    }

    /**
     * 将 List<WmsStockInfoOpenDto> 转换为统一的 StockOperateDto 操作对象
     * 用于描述“批量上架”类型的库存操作，将多个入库操作整合为一个操作单
     *
     * @param dtoList 外部系统传入的库存上架信息列表
     * @return 转换后的库存操作DTO
     */
    public StockOperateDto fromInboundBatch(List<WmsStockInfoOpenDto> dtoList) {
        // Builds the same item shape as fromInbound, but one item per input element, in input
        // order. All items sit under one INBOUND_BATCH operation with a single timestamped
        // business number. An empty list yields an operation with no items, and a null list throws
        // NullPointerException at stream().
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.INBOUND_BATCH.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA)
                .setBizNo("INBOUND_BATCH_" + System.currentTimeMillis());

        stockOperateDto.setItems(
                dtoList.stream().map(od -> {
                    WmsStock entity = DtoAssembler.convert(od, WmsStock.class);
                    return new StockItem()
                            .setStockTemplate(entity)
                            .setTotalQty(entity.getTotalQty())
                            .setFrozenQty(entity.getFrozenQty());
                }).collect(Collectors.toList())
        );

        return stockOperateDto;
    }

    /**
     * 定点箱上架：将外部系统传入的 WmsStockInfoOpenDto，
     * 转换为统一的库存操作上下文 StockOperateDto，用于执行上架事务逻辑。
     *
     * @param openDto 外部系统上架请求数据传输对象
     * @return 构造好的库存操作上下文对象
     */
    public StockOperateDto fromContainerInbound(WmsStockInfoOpenDto openDto) {
        // Unlike fromInbound, this sets no business number and no frozen quantity. Only the
        // template and its totalQty travel as a DELTA item.
        WmsStock wmsStockInfo = DtoAssembler.convert(openDto, WmsStock.class);
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.CONTAINER_INBOUND.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA);
        stockOperateDto.setItems(List.of(new StockItem()
                .setStockTemplate(wmsStockInfo)
                .setTotalQty(wmsStockInfo.getTotalQty())
        ));
        return stockOperateDto;
    }

    /**
     * 将库存调整请求 DTO 转换为统一的库存操作上下文。
     * <p>
     * 支持字段：
     * <ul>
     *   <li>库存主键（stockId）</li>
     *   <li>调整后总数量（totalQty，绝对值）</li>
     *   <li>货主批次号（ownerBatchNo，可选）</li>
     *   <li>业务单据编号（bizNo）</li>
     * </ul>
     *
     * @param openDto 外部系统传入的调整请求对象
     * @return 构建好的 StockOperateDto 对象，可用于统一库存操作入口执行逻辑
     */
    public StockOperateDto fromAdjust(StockAdjustDataOpenDto openDto) {
        // 主操作类型：调整（ADJUST）
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.ADJUST.name())
                .setQtyMode(StockOperateDto.QtyMode.TARGET) // 必须为目标数量模式
                .setBizNo(openDto.getBizNo());

        // 库存项：必须根据 id 精准定位，不能部分构造
        StockItem item = new StockItem()
                .setStockId(openDto.getStockId())
                .setTotalQty(openDto.getTargetQty());

        // 若需修改货主批次号，则加入 stockTemplate 用于部分字段更新
        if (openDto.getOwnerBatchNo() != null && !openDto.getOwnerBatchNo().isBlank()) {
            // The template holds nothing but ownerBatchNo. A null or blank value such as "  "
            // therefore skips this block, and the adjustment carries only the stock id and the
            // target quantity.
            WmsStock tpl = new WmsStock();
            tpl.setOwnerBatchNo(openDto.getOwnerBatchNo());
            item.setStockTemplate(tpl);
        }

        stockOperateDto.setItems(List.of(item));
        return stockOperateDto;
    }

    /**
     * 将“库存冻结”请求转换为统一的库存操作上下文对象。
     * <p>
     * 场景说明：
     * <ul>
     *   <li>该方法对应的是“库内冻结”操作，用于对指定的库存记录增加冻结数量</li>
     *   <li>冻结类型为 {@code DELTA}，即冻结数量表示增量，不是直接设置总冻数</li>
     * </ul>
     *
     * @param id        库存记录主键（必须精准定位），对应 wms_stock 表主键
     * @param frozenQty 要增加的冻结数量（单位与总数量一致，不可为负数）
     * @return 统一封装的库存操作上下文对象，供服务层调用进行库存冻结
     */
    public StockOperateDto fromFreeze(String id, Long frozenQty) {
        // fromThaw builds an identical item shape. Only the operation type, INNER_FREEZE here
        // versus THAW there, tells the service whether frozenQty is added or removed.
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.INNER_FREEZE.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA);

        // 明确指定库存项主键 + 冻结增量
        stockOperateDto.setItems(List.of(
                new StockItem()
                        .setStockId(id)               // 精准定位库存
                        .setFrozenQty(frozenQty)      // 冻结数量为增量
        ));

        return stockOperateDto;
    }

    /**
     * 将减少库内冻结请求转换为统一的库存操作模型。
     * <p>
     * 场景说明：
     * <ul>
     *   <li>用于库内解冻操作，例如盘点完成、冻结取消等场景</li>
     *   <li>解冻方式为 {@code DELTA}，即表示减少已有冻结数量，而非直接设置总冻数</li>
     * </ul>
     *
     * @param id        库存记录的主键，对应 wms_stock 表主键
     * @param thawQty 本次减少的冻结数量（单位与总数一致，不可为负数）
     * @return 构建完成的库存操作上下文对象，供统一库存事务入口调用
     */
    public StockOperateDto fromThaw(String id, Long thawQty) {
        // The decrement is passed in frozenQty as given, not negated. The THAW type alone
        // separates this item from a freeze item with the same values.
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.THAW.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA);

        // 明确指定库存记录主键 + 减少冻结数量
        stockOperateDto.setItems(List.of(
                new StockItem()
                        .setStockId(id)           // 定位具体库存项
                        .setFrozenQty(thawQty)    // 解冻减量
        ));
        return stockOperateDto;
    }

    /**
     * 将多个库存主键列表构建为统一的库存操作封装对象，用于执行批量出库锁定。
     * <p>
     * 场景说明：
     * <ul>
     *   <li>用于锁库操作，锁定指定库存项中全部可用数量，防止并发操作</li>
     *   <li>锁库数量按“目标值”方式锁定（Total 模式），锁定后库存为不可用状态</li>
     * </ul>
     *
     * @param stockIds 需要锁定的库存主键 ID 列表，不能为空
     * @return 封装后的库存操作上下文对象，供库存服务层统一调用执行出库锁库
     */
    public StockOperateDto fromOutLock(List<String> stockIds, String bizNo) {
        // Items hold only the ids and no quantity; the business number comes from the caller
        // rather than being generated. Stream.toList returns an unmodifiable list, so the items
        // cannot be appended to later.
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.OUT_LOCK.name())
                .setLockMode(StockOperateDto.LockMode.NONE)
                .setQtyMode(StockOperateDto.QtyMode.TARGET)   // 锁库数量为目标值（全部锁定）
                .setBizNo(bizNo);

        // 将每个主键包装成 StockItem 形式，供服务层遍历处理
        stockOperateDto.setItems(stockIds.stream()
                .map(StockItem::of)
                .toList()
        );
        return stockOperateDto;
    }

    /**
     * 将多个库存主键列表构建为统一的库存操作封装对象，用于执行出库的批量解锁。
     * <p>
     * 场景说明：
     * <ul>
     *   <li>用于出库任务取消、锁库释放等业务流程</li>
     *   <li>解锁操作为目标值模式，即解锁指定数量或全部锁定数量</li>
     * </ul>
     *
     * @param stockIds 需要解锁的库存主键 ID 列表，不能为空
     * @return 封装后的库存操作上下文对象，供库存服务层统一调用执行出库解锁
     */
    public StockOperateDto fromOutUnlock(List<String> stockIds, String bizNo) {
        // Mirrors fromOutLock, with OUT_UNLOCK as the only difference. Duplicate ids in stockIds
        // produce duplicate items, because nothing here removes them.
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.OUT_UNLOCK.name())
                .setLockMode(StockOperateDto.LockMode.NONE)
                .setQtyMode(StockOperateDto.QtyMode.TARGET)
                .setBizNo(bizNo);
        stockOperateDto.setItems(stockIds.stream()
                .map(StockItem::of)
                .toList()
        );
        return stockOperateDto;
    }

    /**
     * 将外部传入的库存列表构建为统一的库存操作封装对象，用于批量执行出库操作。
     * <p>
     * 场景说明：
     * <ul>
     *   <li>用于批量触发容器出库流程</li>
     *   <li>该方法不涉及锁库、冻结、数量调整等操作，仅用于通知执行指定 ID 的出库动作</li>
     * </ul>
     *
     * @param wmsStocks 外部系统传入的库存数据列表，不能为空
     * @return 构建好的库存操作上下文对象 {@link StockOperateDto}，供服务层统一调用执行出库
     */
    public StockOperateDto fromOutContainer(List<WmsStockInfoOpenDto> wmsStocks) {
        // 构造出库操作上下文，设置出库类型及生成唯一业务单号
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.OUTBOUND_CONTAINER.name())
                .setBizNo("OUTBOUND_CONTAINER_" + System.currentTimeMillis());
        // 将外部系统传入的列表转换为 StockItem 列表，供服务层逐项处理
        stockOperateDto.setItems(
                wmsStocks.stream()
                        .map(od -> StockItem.of(od.getId())) // 将 ID 包装为库存项（StockItem），用于后续逻辑处理
                        .toList()
        );
        // No quantity mode, lock mode or quantity is set, so each item carries only the id read
        // from its DTO's getId, in list order.
        return stockOperateDto;
    }

    /**
     * 构建“出库锁库释放”的操作对象，用于从库存记录中释放指定数量的出库锁定数量。
     * <p>
     * 适用场景：
     * <ul>
     *   <li>拣货行取消或量差处理时，释放之前锁库的数量</li>
     *   <li>部分盘点完成后需释放部分锁定资源时</li>
     * </ul>
     *
     * 操作方式：
     * <ul>
     *   <li>操作类型：RELEASE_OUT_LOCK</li>
     *   <li>数量模式：DELTA（表示此次减少锁定的差值）</li>
     * </ul>
     *
     * @param stockId     需要释放锁库的库存记录主键
     * @param outLockQty  要释放的锁库数量（必须大于0）
     * @return 操作对象 {@link StockOperateDto}，用于交由统一的锁库处理流程处理释放逻辑
     */
    public StockOperateDto fromReleaseOutLock(String stockId, long outLockQty) {
        // Single-item form of fromReleaseOutLocks. The amount to release rides in outLockQty under
        // DELTA mode, and no business number is set.
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.RELEASE_OUT_LOCK.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA);
        stockOperateDto.setItems(List.of(
                StockItem.of(stockId)
                        .setOutLockQty(outLockQty)
        ));
        return stockOperateDto;
    }

    /**
     * Batch form of fromReleaseOutLock. Each DTO becomes one item holding its stockId and
     * outLockQty, in list order, all under one RELEASE_OUT_LOCK operation; for example, two DTOs
     * releasing 2 and 5 yield two items with those values.
     */
    public StockOperateDto fromReleaseOutLocks(List<ReleaseOutLockOpenDto> dtos) {
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.RELEASE_OUT_LOCK.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA);
        stockOperateDto.setItems(dtos.stream().map(r -> StockItem.of(r.getStockId()).setOutLockQty(r.getOutLockQty())).toList());
        return stockOperateDto;
    }

    /**
     * Merge carries its two container codes in different places: the source as the only item key
     * and the target as an extension entry. A consumer therefore needs both the item list and the
     * extensions map to see the whole request.
     */
    public StockOperateDto fromMerge(String sourceContainerCode, String targetContainerCode, String bizNo) {
        // 构建库存合并操作的上下文信息对象，用于服务层统一调用执行库存操作逻辑
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.MERGE.name())
                .setBizNo(bizNo);
        stockOperateDto.getExtensions().put(StockExtKeys.TARGET_CONTAINER_CODE, targetContainerCode); // 设置目标容器编码，是库存合并操作的核心参数字段
        // 设置需要操作的库存标识信息列表，此处为源容器编码
        stockOperateDto.setItems(List.of(StockItem.of(sourceContainerCode)));
        return stockOperateDto;
    }

    /**
     * The item is keyed by the LPN number, and both the WMS task code and the business number are
     * copied straight from the request.
     */
    public StockOperateDto fromMove2Cache(StockCacheOpenDto openDto) {
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.MOVE_TO_CACHE.name());
        stockOperateDto.setWmsTaskCode(openDto.getWmsTaskCode());
        stockOperateDto.setBizNo(openDto.getBizNo());
        stockOperateDto.setItems(List.of(StockItem.of(openDto.getLpnNo())));
        // The FREE_LOCATION extension is written only when location attributes are present, so an
        // absent key means none were supplied.
        if(openDto.getLocationAttributes() !=null){
            stockOperateDto.getExtensions().put(StockExtKeys.FREE_LOCATION, openDto.getLocationAttributes());
        }
        return stockOperateDto;
    }

    /**
     * TARGET mode means each item's totalQty and outLockQty are final values, not increments. The
     * business number is derived from the timestamp, as in the inbound methods.
     */
    public StockOperateDto fromUpdateOutMoveQtyBatch(List<WmsStockInfoOpenDto> dtos) {
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.UPDATE_OUT_MOVE_QTY_BATCH.name())
                .setQtyMode(StockOperateDto.QtyMode.TARGET)
                .setBizNo("UPDATE_OUT_MOVE_QTY_BATCH_" + System.currentTimeMillis());
        // Each DTO maps to one item holding its id and its two quantities, in list order.
        stockOperateDto.setItems(dtos.stream().map(od -> new StockItem().setStockId(od.getId()).setTotalQty(od.getTotalQty()).setOutLockQty(od.getOutLockQty())).toList());
        return stockOperateDto;
    }

    public StockOperateDto fromUpdateLocation(UpdateStockLocationDto openDto) {
        // 明确指定操作类型为：变更库存所在库位
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.UPDATE_LOCATION.name());
        stockOperateDto.setWmsTaskCode(openDto.getWmsTaskCode());
        // The business number comes from the WMS business order number. The destination location
        // code travels as an extension entry, while the container number becomes the item key.
        stockOperateDto.setBizNo(openDto.getWmsBizOrderNo());
        stockOperateDto.getExtensions().put(StockExtKeys.TARGET_LOCATION_CODE, openDto.getPutLocationNo());
        // 设置库存定位方式：根据货编（containerNo）进行定位
        stockOperateDto.setItems(List.of(
                StockItem.of(openDto.getContainerNo())
        ));
        return stockOperateDto;
    }

    /**
     * 将“原库内变更清除库存”请求转换为统一的库存操作模型。
     * <p>
     * 场景说明：
     * <ul>
     *   <li>用于释放原库存记录，通常应用于库位变更场景</li>
     *   <li>该操作不涉及新库存的生成或变更，只是对原库存的“清除”</li>
     * </ul>
     *
     * @param oldStockIds 需要清除的原库存主键 ID 集合，不能为空
     * @return 封装好的库存操作上下文对象，供服务层统一调用执行清除逻辑
     */
    public StockOperateDto fromChangeLocationRelease(Set<String> oldStockIds) {
        // Because the input is a Set, duplicate ids have already collapsed into one item each, and
        // item order follows the set's iteration order. No quantity or mode is set.
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.CHANGE_LOCATION_RELEASE.name());
        stockOperateDto.setItems(
                oldStockIds.stream()
                      .map(StockItem::of)
                      .toList()
        );
        return stockOperateDto;
    }

    /**
     * 构建批量添加锁库明细（WmsStockHistory）的操作对象。
     * <p>
     * 场景说明：
     * <ul>
     *   <li>用于将多个锁库操作记录写入 wms_stock_history 表中，记录每笔锁定数量详情</li>
     *   <li>通常该方法用于“库存锁定”业务完成后，附带保留锁库轨迹信息（如波次、任务单等）</li>
     * </ul>
     *
     * @param dtoList 锁库数据传输对象列表，包含库存ID、锁定数量、历史类型等信息
     * @return {@link StockOperateDto} 封装好的库存操作上下文对象，供统一入口执行逻辑
     */
    public StockOperateDto fromAddStockLockHistoryBatch(List<LockStockHistoryOpenDto> dtoList){
        // 构建操作类型为 ADD_LOCK_HISTORY 的封装对象，并声明锁库数量为非锁定状态（不会影响实际锁库字段）
        StockOperateDto stockOperateDto = StockOperateDto.of(StockOperateType.ADD_LOCK_HISTORY.name())
                .setLockMode(StockOperateDto.LockMode.NONE); // 明确设置锁库数量模式（非锁定状态）

        // 遍历 DTO 列表，构造 StockItem 对象，封装每一条锁库记录用于插入 wms_stock_history
        for (LockStockHistoryOpenDto openDto : dtoList) {
            // Each DTO must carry a WmsStock, since its getId supplies the item's stock id;
            // otherwise this throws NullPointerException. lockQty is stored as the item's
            // totalQty, and the business number is set per item, not on the operation.
            StockItem item = new StockItem()
                    .setStockId(openDto.getWmsStock().getId())           // 关联库存主表 ID
                    .setTotalQty(openDto.getLockQty())                   // 本次锁定数量
                    .setBizNo(openDto.getBizNo())                        // 对应业务单号（用于追踪来源）
                    .setRemark(openDto.getRemark()); // 历史备注或说明
            // The history type stays unset whenever the dictionary value is null.
            if(openDto.getHistoryTypeDict() != null){
                item.setHistoryType(openDto.getHistoryTypeDict().getCode());
            }
            // Items are appended to the list returned by getItems, instead of being set through
            // setItems as in the other methods. This therefore depends on that list accepting add.
            stockOperateDto.getItems().add(item);
        }
        // The operation's business type comes from the first DTO only; three DTOs with differing
        // types all take the first one's code. An empty list leaves it unset, and a null first
        // enum gives null.
        if (dtoList.stream().findFirst().isPresent()) {
            stockOperateDto.setBusinessType(dtoList.get(0).getBusinessTypeEnum() != null ? dtoList.get(0).getBusinessTypeEnum().getCode() : null);
        }
        return stockOperateDto;
    }


}
