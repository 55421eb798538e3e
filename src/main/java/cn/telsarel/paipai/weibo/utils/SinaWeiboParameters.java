/*
 * Collects request parameters in insertion order for SinaWeibo.request, which reads the list
 * directly; duplicate keys are all kept.
 */
package cn.telsarel.paipai.weibo.utils;

import cn.telsarel.paipai.weibo.bean.QParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新浪微博请求的参数，按加入的顺序
 */
public class SinaWeiboParameters
{
    final List<QParameter> params = new ArrayList<QParameter>();

    public void add(String key, String value)
    {
        params.add(new QParameter(key, value));
    }
}
