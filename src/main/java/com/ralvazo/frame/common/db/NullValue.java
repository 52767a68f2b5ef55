/*
 * Immutable wrapper around a single SQLType fixed in the constructor.
 */
package com.ralvazo.frame.common.db;

/**
 * 带类型的空值，setParas按其类型绑定null
 */
public class NullValue {
    private final SQLType type;
    
    public NullValue(final SQLType type){
        this.type=type;
    }
    
    public SQLType getType(){
        return type;
    }
}
