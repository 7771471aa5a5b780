# 图片资源：ID=相对于本文件的路径
LOGO=img/logo.png
ICON=img/icon.png
EOF
