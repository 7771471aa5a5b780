# 文本资源：ID=文本
HELLO=你好
WELCOME=欢迎\n使用
this line has no equals sign
EOF
