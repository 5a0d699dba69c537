package com.dravinex.iptv.ui.vpn
