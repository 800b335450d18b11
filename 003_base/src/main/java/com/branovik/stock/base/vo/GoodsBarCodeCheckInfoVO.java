/*
 * Holds one user-entered physical stock check: goods code, box and quantity to verify.
 */
package com.branovik.stock.base.vo;

import lombok.Data;

/*
 * 用户输入要核实的物理库存信息
 */
@Data
public class GoodsBarCodeCheckInfoVO {
    private String goodsCode; // 商品编码
    private String boxNo; //    周转箱
    private Long qty;
}
