/*
 * Holds everything a stock operation plans to write as plain data: a list of per-item StockChange
 * write instructions, shared history metadata, and follow-up actions such as ghost isolation,
 * releasing containers and locations, status write-backs and an old-to-new stock ID map. Lombok
 * generates the getters and setters, and chained accessors make each setter return the instance so
 * calls can be strung together. Every collection starts empty rather than null, so callers can add
 * to it directly. Both check-before-release flags default to true.
 */
package com.branovik.stock.api.dto;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.base.dto.ContainersStatusOpenDto;
import com.branovik.stock.base.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.base.model.WmsStock;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 库存操作结果 Dto
 */
@Data
@Accessors(chain = true)
public class StockOperationResult implements Serializable {

    /**
     * A fixed version ID keeps Java serialization of this class stable when fields are added or
     * removed.
     */
    private static final long serialVersionUID = 1L;

    /** 待写入的库存变更项 */
    private List<StockChange> changes = new ArrayList<>();

    /** 历史流水类型 */
    private WmsStockHistoryTypeDict historyType;

    /** 业务类型 */
    private BusinessTypeEnum businessType;

    /** 业务单号 */
    private String bizNo;

    /** WMS 任务号 */
    private String wmsTaskCode;

    /** 备注 */
    private String remark;

    /** 是否锁定流水 */
    private boolean lockHistory;

    /** 需要幽灵隔离的库存 */
    private List<WmsStock> stocksToGhost = new ArrayList<>();

    /** 幽灵隔离原因 */
    private String ghostReason;

    /** 需要释放的容器号 */
    private List<String> containersToRelease = new ArrayList<>();

    /** 需要释放的库位号 */
    private List<String> locationsToRelease = new ArrayList<>();

    /** 释放容器前是否检查容器已空 */
    private boolean checkContainerEmptyBeforeRelease = true;

    /** 释放库位前是否检查库位已空 */
    private boolean checkLocationEmptyBeforeRelease = true;

    /** 旧库存ID到新库存ID的映射 */
    private Map<String, String> stockIdRemap = new HashMap<>();

    /** 需要回写的容器状态 */
    private List<ContainersStatusOpenDto> containerStatusUpdates = new ArrayList<>();

    /** 需要回写的库位状态 */
    private List<UpdateCargoLocationStatueOpenDto> locationStatusUpdates = new ArrayList<>();

    /**
     * 库存写入方式。
     */
    public enum WriteStrategy {
        /** 保存新库存 */
        SAVE_NEW,
        /** 按 ID 更新库存 */
        UPDATE_BY_ID,
        /** 按 ID 原子累加总库存 */
        ATOMIC_ADD_TOTAL_QTY,
        /** 按 ID 执行库存 set 更新 */
        SET_SQL,
        /** 批量更新库存 */
        BATCH_UPDATE,
        /** 不写入库存 */
        NO_OP
    }

    /**
     * 库存数量字段的应用方式。
     */
    public enum QtyApplyMode {
        /** 终态：写入后库存字段等于这里的数量 */
        TARGET,
        /** 增量：在基线上应用这里的数量 */
        DELTA
    }

    /** 单项库存写入指令 */
    @Data
    @Accessors(chain = true)
    public static class StockChange implements Serializable {

        /**
         * The nested class has its own fixed version ID, separate from the outer class.
         */
        private static final long serialVersionUID = 1L;

        /** 原始项(可空) */
        private StockItem sourceItem;

        /** 库存快照 */
        private WmsStock stock;

        /** 回写策略 */
        private WriteStrategy strategy;

        /** 数量字段应用方式 */
        private QtyApplyMode applyMode;

        /** 原始总库存 */
        private Long originTotalQty;

        /** 原始占用量 */
        private Long originOutLockQty;

        /** 原始冻结量 */
        private Long originFrozenQty;

        /** 原始盘点量 */
        private Long originStocktakeQty;

        /** 单项流水类型覆盖 */
        private WmsStockHistoryTypeDict historyType;

        /** 单项业务类型覆盖 */
        private BusinessTypeEnum businessType;

        /** 单项备注覆盖 */
        private String remark;


        /**
         * Sets only the stock snapshot, write strategy and quantity mode. The source item, the
         * four origin quantities and the per-item overrides stay null until set separately.
         */
        public static StockChange of(WmsStock stock, WriteStrategy strategy, QtyApplyMode applyMode) {
            // This one expression works only because the chained setters return the same
            // StockChange.
            return new StockChange().setStock(stock).setStrategy(strategy).setApplyMode(applyMode);
        }

    }
}
