{"statusapp": "active", "appupdate": "com.fenletec.vpn"}
