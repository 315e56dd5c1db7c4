#!/bin/sh
# 打包工程：putWarToDownload.sh <工程目录> <存放目录> <包名> <.war或.zip>
# 把工程目录的内容打成 <存放目录>/<包名><后缀>，成功输出 S000
if [ -d "$1" ] && mkdir -p "$2" && out=$(cd "$2" && pwd)/$3$4 && jar cMf "$out" -C "$1" . >/dev/null 2>&1; then
    echo S000
else
    echo "pack $1 failed"
    exit 1
fi
