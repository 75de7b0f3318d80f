{"beacons": [
	{"color": "#C5CAE9", "icon": "beacon_bed.png", "image_url": "https://radar.example/apk/beaconTest/images/room.jpg", "title": "Room 101", "subtitle": "First floor"},
	{"color": "#FFE0B2", "icon": "beacon_food.png", "image_url": null, "title": "Restaurant", "subtitle": "Ground floor"},
	{"color": "#B2DFDB", "icon": "beacon_info.png", "title": "Reception", "subtitle": "Lobby"},
	{"color": "#E1BEE7", "icon": "beacon_spa.png", "image_url": "https://radar.example/apk/beaconTest/images/spa.jpg", "title": "Spa", "subtitle": "Basement"}
]}
