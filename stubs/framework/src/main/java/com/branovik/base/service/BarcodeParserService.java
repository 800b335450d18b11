// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.service;

import com.branovik.base.model.BarcodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads scanned barcodes. The text may hold several barcodes separated by ',' / ';' / line breaks; each is
 * {@code goodsCode[|ownerBatchNo[|boxNo]]} (empty parts are unknown). Blank text gives an empty list.
 */
public class BarcodeParserService {

    public List<BarcodeInfo> parseList(String barcode) {
        List<BarcodeInfo> result = new ArrayList<>();
        if (barcode == null) {
            return result;
        }
        for (String code : barcode.split("[,;\\r\\n]+")) {
            String text = code.trim();
            if (text.isEmpty()) {
                continue;
            }
            String[] parts = text.split("\\|", -1);
            if (parts[0].trim().isEmpty()) {
                continue;
            }
            BarcodeInfo info = new BarcodeInfo();
            info.setBarcode(text);
            info.setGoodsCode(parts[0].trim());
            info.setOwnerBatchNo(part(parts, 1));
            info.setBoxNo(part(parts, 2));
            result.add(info);
        }
        return result;
    }

    private static String part(String[] parts, int index) {
        if (parts.length <= index || parts[index].trim().isEmpty()) {
            return null;
        }
        return parts[index].trim();
    }
}
