package com.branovik.stock.base.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

//使用 Lombok 生成 Getter、Setter 等方法
@Data
public class TransOwnerVO implements Serializable {
    private static final long serialVersionUID = 1L;

    List<String> stockIds;  //被转让的库存汇总 ID 集

    String newOwnerId; //新库存持有者 ID
}
