/*
 * The checked exception that both data generator interfaces declare.
 */
package com.fendavik.exception;

/**
 * 项目异常：数据生成器无法生成数据时抛出
 */
public class FendavikException extends Exception {
    private static final long serialVersionUID = 1L;
}
