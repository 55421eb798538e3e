package cn.telsarel.paipai.engine;
