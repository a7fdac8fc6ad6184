/*
 * Plain holder of a label and four int settings, all defaulting to 0.
 */
package com.tencent.qqpimsecure.plugin.norlezo.common.bean;

public class ScanConfig
{
    public String label = "";

    public int offset = 0;

    public int count = 0;

    public int max = 0;
    
    public int version = 0;
}
