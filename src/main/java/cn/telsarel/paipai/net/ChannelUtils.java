package cn.telsarel.paipai.net;

/**
 * 软件渠道工具类
 */
public class ChannelUtils {
}
