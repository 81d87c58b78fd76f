package com.ellatia.anank.kmap.utils.schedulers;

/**
 * 调度器提供者：presenter 构造时由 view 交入（见 ScheProvider）。
 */
public interface BaseSchedulerProvider {
}
