{"beacons": [
	{"name": "Reception", "uuid": "5a0c7e32-8b1d-4f6a-9c3e-2d7b41e0a915", "major": "1", "minor": "1"},
	{"name": "Spa", "uuid": "5a0c7e32-8b1d-4f6a-9c3e-2d7b41e0a915", "major": "2", "minor": "7"}
]}
