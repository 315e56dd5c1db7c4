#!/bin/sh
# 开启或关闭 CAS 单点登录：needCasOrNot.sh <WEB-INF目录> true|false
# web.xml 中 CAS 过滤器写在 "<!-- cas start" 与 "cas end -->" 两行之间：
# true 时改为 "<!-- cas start -->"、"<!-- cas end -->"（过滤器生效），false 时改回注释
# 成功输出 S000，参数不对输出 Unknow argument
xml=$1/web.xml
case "$2" in
    true) expr='s/<!-- cas start\( -->\)\{0,1\}/<!-- cas start -->/;s/\(<!-- \)\{0,1\}cas end -->/<!-- cas end -->/';;
    false) expr='s/<!-- cas start -->/<!-- cas start/;s/<!-- cas end -->/cas end -->/';;
    *) echo "Unknow argument"; exit 1;;
esac
if [ -f "$xml" ] && sed -i "$expr" "$xml"; then
    echo S000
else
    echo "no web.xml in $1"
    exit 1
fi
