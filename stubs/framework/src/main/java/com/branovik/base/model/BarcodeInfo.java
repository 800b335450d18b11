// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.model;

import lombok.Data;

/**
 * What one scanned barcode says about the goods; null parts are not known
 * (see {@link com.branovik.base.service.BarcodeParserService}).
 */
@Data
public class BarcodeInfo {

    /** The scanned text of this barcode. */
    private String barcode;
    private String goodsCode;
    private String ownerCode;
    private String ownerBatchNo;
    private String boxNo;
}
