/*
 * String keys for the free-form extensions map of StockOperateDto. A caller puts a value under one
 * of these names, and the value is read back through extStr, extBool or ext on the same DTO.
 * Sender and receiver must use the same constant, because a lookup under a misspelled literal just
 * returns null. Flag-like keys such as FREE_LOCATION, RELEASE_CONTAINER or ONLY_CHECK_STOCK suit
 * extBool, which treats a missing entry as false.
 */
package com.branovik.stock.api.dto;

/**
 * 库存操作扩展属性 Key 常量
 * <p>
 * 使用示例：
 * <pre>
 *   dto.getExtensions().put(StockExtKeys.SOURCE_CONTAINER_CODE, containerCode);
 * </pre>
 *
 * @see StockOperateDto#getExtensions()
 */
public final class StockExtKeys {

    /**
     * The private constructor together with the final class means the type can never be
     * instantiated or extended; it only holds constants.
     */
    private StockExtKeys() {}

    /** 目标库位编码 */
    public static final String TARGET_LOCATION_CODE = "targetLocationCode";
    /** 目标库位ID */
    public static final String TARGET_LOCATION_ID = "targetLocationId";
    /** 目标库区ID */
    public static final String TARGET_REGION_ID = "targetRegionId";
    /** 源容器编码 */
    public static final String SOURCE_CONTAINER_CODE = "sourceContainerCode";
    /** 目标容器编码 */
    public static final String TARGET_CONTAINER_CODE = "targetContainerCode";
    /** 是否释放库位 */
    public static final String FREE_LOCATION = "freeLocation";
    /** 是否释放容器 */
    public static final String RELEASE_CONTAINER = "releaseContainer";
    /** 新货主ID */
    public static final String NEW_OWNER_ID = "newOwnerId";
    /** 新货主名称 */
    public static final String NEW_OWNER_NAME = "newOwnerName";
    /** 原货主名称 */
    public static final String SOURCE_OWNER_NAME = "sourceOwnerName";
    /** 锁定维度 */
    public static final String LOCK_DIMENSION = "lockDimension";
    /** 锁定维度值 */
    public static final String LOCK_DIM_VALUES = "lockDimValues";
    /** 锁定动作 */
    public static final String LOCK_ACTION = "lockAction";
    /** 分配策略 */
    public static final String ASSIGN_STRATEGY = "assignStrategy";
    /** 仅校验库存 */
    public static final String ONLY_CHECK_STOCK = "onlyCheckStock";
    /** 新巷道 */
    public static final String NEW_CARGO_ROADWAY = "newCargoRoadway";
    /** 新层 */
    public static final String NEW_CARGO_LAYER = "newCargoLayer";
    /** 新面 */
    public static final String NEW_CARGO_FLOOR = "newCargoFloor";
    /** 新列 */
    public static final String NEW_CARGO_COLUMN = "newCargoColumn";
    /** 幂等键 */
    public static final String IDEMPOTENCY_KEY = "idempotencyKey";
}
