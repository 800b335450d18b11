-- Stand-in for the outside services: seed rows of the stand-in's tables (each table is seeded only while empty), not real data.
-- Codes are those of the framework replacement's enums: usage/load status FREE, OUT_ORDER, NO_GOODS, PD_OUT_ORDER, PD_IN_ORDER / FREE, USAGE;
-- location attributes STORAGE_GOODS '1', PD_CACHE '2'; location type VIRTUAL '0' (real locations '1'); region type FLAT 1, STAND 2;
-- goods type CONTAINER 'container' (other goods 'normal'); io types IO_STOCK_TAKE 'PD', IO_STOCK_TAKE_UPDATE 'PDU';
-- stocktake strategies 'all' / 'goods' (= InventoryFormEnum codes), update strategies 'submit' / 'confirm';
-- stock granularity codes locationId, goodsId, subInventory, lpnNo, ownerBatchNo, systemBatchNo, goodsState, boxNo.

INSERT INTO WMS_STORE_CONFIG (KEY_, VALUE_) VALUES
    ('DEFAULT_STOCK_GRANULARITY', 'locationId,goodsId,lpnNo,ownerBatchNo,goodsState'),
    ('ALLOW_OUT_LOCATION_ATTRS', '1');

INSERT INTO WMS_WHCENTER (ID_, WH_CODE_, WH_NAME_, PARENT_ID_, MANAGER_ACCOUNT_, ENABLED_) VALUES
    ('WH1', 'WH1', 'Warehouse 1', NULL, 'wh1admin', 1),
    ('WH2', 'WH2', 'Warehouse 2', 'WH1', 'wh2admin', 1);

INSERT INTO WMS_PARTNER (ID_, PARTNER_CODE_, PARTNER_NAME_, WHCENTER_ID_, IS_DEFAULT_) VALUES
    ('O1', 'O1', 'Owner One', NULL, 0),
    ('O2', 'O2', 'Owner Two', NULL, 0),
    ('D1', 'D1', 'Warehouse 1 default partner', 'WH1', 1),
    ('D2', 'D2', 'Warehouse 2 default partner', 'WH2', 1);

INSERT INTO WMS_PROJECT (ID_, PROJECT_CODE_, PROJECT_NAME_, WHCENTER_ID_, STATUS_, STOCK_GRANULARITY_) VALUES
    ('P1', 'P1', 'Project One', 'WH1', '1', 'locationId,goodsId,lpnNo,ownerBatchNo,goodsState'),
    ('P2', 'P2', 'Project Two', 'WH1', '1', 'locationId,goodsId,lpnNo,ownerBatchNo,goodsState,boxNo,subInventory'),
    ('P3', 'P3', 'Project Three', 'WH2', '1', 'locationId,goodsId,goodsState'),
    ('-1', '-1', 'Container stock', NULL, '1', 'locationId,goodsId,lpnNo');

INSERT INTO WMS_PROJECT_OWNER (ID_, PROJECT_ID_, OWNER_ID_) VALUES
    ('PO1', 'P1', 'O1'),
    ('PO2', 'P1', 'O2'),
    ('PO3', 'P2', 'O2'),
    ('PO4', 'P3', 'O1'),
    ('PO5', '-1', 'D1'),
    ('PO6', '-1', 'D2');

INSERT INTO WMS_PROJECT_IO_STRATEGY (ID_, PROJECT_ID_, IO_TYPE_, STRATEGY_, SORT_) VALUES
    ('PS1', 'P1', 'PD', 'all', 1),
    ('PS2', 'P1', 'PDU', 'submit', 1),
    ('PS3', 'P2', 'PD', 'goods', 1),
    ('PS4', 'P2', 'PDU', 'confirm', 1);

INSERT INTO WMS_REGIONS (ID_, REGION_CODE_, REGION_NAME_, REGION_TYPE_, PRIORITY_, WHCENTER_ID_, FLOOR_, ENABLED_) VALUES
    ('R1', 'RA', 'Flat A', 1, 1, 'WH1', 1, 1),
    ('R2', 'RB', 'Stand B', 2, 2, 'WH1', 1, 1),
    ('R3', 'RV', 'Virtual V', 1, 9, 'WH1', 1, 1),
    ('R4', 'RC', 'Stocktake cache', 1, 9, 'WH1', 1, 1),
    ('R5', 'RE', 'Flat E', 1, 1, 'WH2', 1, 1),
    ('R6', 'RF', 'Stand F', 2, 2, 'WH2', 1, 1);

INSERT INTO WMS_ROADWAY (ID_, CODE_, NAME_, REGION_ID_, WHCENTER_ID_) VALUES
    ('RW1', 'RW1', 'Roadway 1', 'R2', 'WH1'),
    ('RW2', 'RW2', 'Roadway 2', 'R6', 'WH2');

INSERT INTO WMS_CARGO_LOCATIONS (ID_, CODE_, NAME_, WHCENTER_ID_, REGION_ID_, ROAD_WAY_ID_, LAYER_NUM_, FLOOR_NUM_, COLUMN_NUM_,
                                 LOCATION_TYPE_, LOCATION_ATTRIBUTES_, USAGE_STATUS_, LOAD_STATUS_) VALUES
    ('L1', 'A-01-01', 'Flat A 01-01', 'WH1', 'R1', NULL, 1, 1, 1, '1', '1', 'FREE', 'FREE'),
    ('L2', 'A-01-02', 'Flat A 01-02', 'WH1', 'R1', NULL, 1, 1, 2, '1', '1', 'FREE', 'FREE'),
    ('L3', 'A-01-03', 'Flat A 01-03', 'WH1', 'R1', NULL, 1, 1, 3, '1', '1', 'FREE', 'FREE'),
    ('L4', 'A-02-01', 'Flat A 02-01', 'WH1', 'R1', NULL, 2, 1, 1, '1', '1', 'FREE', 'FREE'),
    ('L5', 'B-01-01', 'Stand B 01-01', 'WH1', 'R2', 'RW1', 1, 1, 1, '1', '1', 'FREE', 'FREE'),
    ('L6', 'B-01-02', 'Stand B 01-02', 'WH1', 'R2', 'RW1', 1, 1, 2, '1', '1', 'FREE', 'FREE'),
    ('L7', 'B-01-03', 'Stand B 01-03', 'WH1', 'R2', 'RW1', 1, 1, 3, '1', '1', 'FREE', 'FREE'),
    ('L8', 'B-02-01', 'Stand B 02-01', 'WH1', 'R2', 'RW1', 2, 1, 1, '1', '1', 'FREE', 'FREE'),
    ('L9', 'B-02-03', 'Stand B 02-03', 'WH1', 'R2', 'RW1', 2, 1, 3, '1', '1', 'FREE', 'FREE'),
    ('L10', 'V-01', 'Virtual 01', 'WH1', 'R3', NULL, 1, 1, 1, '0', '1', 'FREE', 'FREE'),
    ('L11', 'V-02', 'Virtual 02', 'WH1', 'R3', NULL, 1, 1, 2, '0', '1', 'FREE', 'FREE'),
    ('L12', 'V-03', 'Virtual 03', 'WH1', 'R3', NULL, 1, 1, 3, '0', '1', 'FREE', 'FREE'),
    ('L13', 'PD-01', 'Stocktake cache 01', 'WH1', 'R4', NULL, 1, 1, 1, '1', '2', 'FREE', 'FREE'),
    ('L21', 'E-01-01', 'Flat E 01-01', 'WH2', 'R5', NULL, 1, 1, 1, '1', '1', 'FREE', 'FREE'),
    ('L22', 'E-01-02', 'Flat E 01-02', 'WH2', 'R5', NULL, 1, 1, 2, '1', '1', 'FREE', 'FREE'),
    ('L23', 'F-01-01', 'Stand F 01-01', 'WH2', 'R6', 'RW2', 1, 1, 1, '1', '1', 'FREE', 'FREE'),
    ('L24', 'F-01-02', 'Stand F 01-02', 'WH2', 'R6', 'RW2', 1, 1, 2, '1', '1', 'FREE', 'FREE'),
    ('L25', 'PD-02', 'Stocktake cache 02', 'WH2', 'R5', NULL, 2, 1, 1, '1', '2', 'FREE', 'FREE'),
    ('L26', 'V-21', 'Virtual 21', 'WH2', 'R5', NULL, 3, 1, 1, '0', '1', 'FREE', 'FREE');

INSERT INTO WMS_CONTAINERS (ID_, CODE_, WHCENTER_ID_, ENABLED_, USAGE_STATUS_, LOAD_STATUS_, CARGO_LOCATION_ID_) VALUES
    ('CT1', 'C0001', 'WH1', 1, 'FREE', 'FREE', NULL),
    ('CT2', 'C0002', 'WH1', 1, 'FREE', 'FREE', NULL),
    ('CT3', 'C0003', 'WH1', 1, 'FREE', 'FREE', NULL),
    ('CT4', 'C0004', 'WH1', 1, 'FREE', 'FREE', NULL),
    ('CT5', 'C0005', 'WH1', 1, 'FREE', 'FREE', 'L5'),
    ('CT6', 'C0006', 'WH1', 1, 'FREE', 'FREE', 'L6'),
    ('CT7', 'C0007', 'WH1', 1, 'FREE', 'FREE', NULL),
    ('CT8', 'C0008', 'WH1', 1, 'FREE', 'FREE', NULL),
    ('CT9', 'C0009', 'WH1', 1, 'FREE', 'FREE', NULL),
    ('CT10', 'C0010', 'WH1', 0, 'FREE', 'FREE', NULL),
    ('CT21', 'C0021', 'WH2', 1, 'FREE', 'FREE', NULL),
    ('CT22', 'C0022', 'WH2', 1, 'FREE', 'FREE', NULL),
    ('CT23', 'C0023', 'WH2', 1, 'FREE', 'FREE', 'L23');

INSERT INTO WMS_GOODS (ID_, GOODS_CODE_, GOODS_NAME_, OWNER_ID_, MEASURE_, SNP_, GOODS_TYPE_ID_) VALUES
    ('G1', 'SKU1', 'Bolt M8', 'O1', 'PCS', 10, 'normal'),
    ('G2', 'SKU2', 'Nut M8', 'O1', 'PCS', 20, 'normal'),
    ('G3', 'SKU1', 'Bolt M8', 'O2', 'PCS', 10, 'normal'),
    ('G4', 'SKU3', 'Washer M8', 'O2', 'PCS', 50, 'normal'),
    ('G5', 'CNT-STD', 'Standard container', 'D1', 'PCS', 1, 'container'),
    ('G6', 'CNT-STD', 'Standard container', 'D2', 'PCS', 1, 'container'),
    ('G7', 'BOX', 'Box', 'D1', 'PCS', 1, 'container'),
    ('G8', 'PALLET', 'Pallet', 'D1', 'PCS', 1, 'container');

INSERT INTO WMS_PROJECT_CARGO_LOCATIONS (ID_, PROJECT_ID_, CARGO_LOCATION_ID_, REGION_ID_, TYPE_) VALUES
    ('PCL1', 'P1', NULL, 'R1', 'region'),
    ('PCL2', 'P1', 'L5', 'R2', 'location'),
    ('PCL3', 'P2', NULL, 'R2', 'region'),
    ('PCL4', 'P3', NULL, 'R5', 'region');

INSERT INTO WMS_IN_OUT_STOCK_POINTS (ID_, CODE_, NAME_, FLOOR_, IO_TYPE_, ROAD_WAY_ID_, REGION_ID_, WHCENTER_ID_) VALUES
    ('SP1', 'OUT-1', 'Out point roadway 1', '1', 'OUT', 'RW1', 'R2', 'WH1'),
    ('SP2', 'OUT-2', 'Out point flat A', '1', 'OUT', NULL, 'R1', 'WH1'),
    ('SP3', 'OUT-3', 'Out point roadway 2', '1', 'OUT', 'RW2', 'R6', 'WH2'),
    ('SP4', 'OUT-4', 'Out point flat E', '1', 'OUT', NULL, 'R5', 'WH2');

INSERT INTO WMS_PURCHASE_ORDER_DETAIL (ID_, PO_ID_, PO_NO_, GOODS_ID_, GOODS_CODE_, GOODS_NAME_, PLAN_QTY_, RECEIVE_QTY_, BATCH_CODE_,
                                       UNIT_, STATUS_, BOX_NO_, PLAN_NO_, OWNER_NAME_, PROJECT_NAME_, WHCENTER_NAME_) VALUES
    ('POD1', 'PO1', 'PO-0001', 'G1', 'SKU1', 'Bolt M8', 100, 0, 'B1', 'PCS', 1, 'BX-PO-1', 'PLAN-1', 'Owner One', 'Project One', 'Warehouse 1'),
    ('POD2', 'PO1', 'PO-0001', 'G2', 'SKU2', 'Nut M8', 50, 0, 'B1', 'PCS', 1, 'BX-PO-2', 'PLAN-1', 'Owner One', 'Project One', 'Warehouse 1');

INSERT INTO WMS_OUT_PICK_TASK (ID_, PICK_NO_, CONTAINER_CODE_, STOCK_ID_, FROZEN_STOCK_ID_, BOX_NO_, LOCATION_CODE_, GOODS_ID_, GOODS_CODE_, QTY_, STATUS_) VALUES
    ('PT1', 'PICK-0001', 'C0009', 'S-PICK-1', NULL, NULL, 'A-02-01', 'G1', 'SKU1', 5, 'OPEN'),
    ('PT2', 'PICK-0002', 'C0001', 'S-PICK-2', NULL, NULL, 'A-01-01', 'G1', 'SKU1', 3, 'FINISHED');

INSERT INTO UC_USER (ID_, ACCOUNT_, FULLNAME_, WHCENTER_ID_, IS_ADMIN_) VALUES
    ('U1', 'wh1admin', 'Warehouse 1 manager', 'WH1', 1),
    ('U2', 'wh2admin', 'Warehouse 2 manager', 'WH2', 1);

INSERT INTO UC_USER_PROJECT (ID_, USER_ID_, PROJECT_ID_) VALUES
    ('UP1', 'U1', 'P1'),
    ('UP2', 'U1', 'P2'),
    ('UP3', 'U2', 'P3');
