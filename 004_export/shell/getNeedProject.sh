#!/bin/sh
# 解压工程包：getNeedProject.sh <war或zip包> <目标目录> <工程名> <类型>
# 类型 1 大屏工程、2 数据源工程（war），3、4 同上的简版导出（zip）；包解压到 <目标目录>/<工程名>
# 成功输出 S000，失败输出 S001
case "$4" in 1|2|3|4) ;; *) echo S001; exit 1;; esac
if [ -f "$1" ] && pkg=$(cd "$(dirname "$1")" && pwd)/$(basename "$1") && mkdir -p "$2/$3" && cd "$2/$3" && jar xf "$pkg" >/dev/null 2>&1; then
    echo S000
else
    echo S001
    exit 1
fi
