// Map page script, shared by mapgamen.html and mapgamen_ja.html. MapMainView calls moveMap,
// putPolyLine and dispPoly. No map server is used: the lines and the followed position are drawn
// on a canvas, scaled to fit around the point that moveMap centres the view on.
var center = null;
var mark = null;
var pending = [];
var lines = [];

// lat and lon come as numbers or strings; follow marks the point as the current position.
function moveMap(lat, lon, follow) {
	center = [Number(lat), Number(lon)];
	if (follow === true || follow === 'true') {
		mark = center;
	}
	draw();
}

// lats and lons are comma-separated lists of the same length.
function putPolyLine(lats, lons, colour) {
	var latList = String(lats).split(','), lonList = String(lons).split(','), points = [];
	for (var i = 0; i < latList.length && i < lonList.length; i++) {
		if (latList[i] !== '' && lonList[i] !== '') {
			points.push([Number(latList[i]), Number(lonList[i])]);
		}
	}
	pending.push({points: points, colour: colour});
}

// Shows the lines given since the last call.
function dispPoly() {
	lines = pending;
	pending = [];
	draw();
}

function draw() {
	var canvas = document.getElementById('map');
	canvas.width = window.innerWidth;
	canvas.height = Math.max(window.innerHeight - canvas.offsetTop, 0);
	var ctx = canvas.getContext('2d');
	ctx.clearRect(0, 0, canvas.width, canvas.height);
	if (center == null) {
		return;
	}
	// A degree of longitude shortens away from the equator.
	var k = Math.cos(center[0] * Math.PI / 180);
	var points = mark ? [mark] : [];
	for (var i = 0; i < lines.length; i++) {
		points = points.concat(lines[i].points);
	}
	var reach = 0;
	for (var i = 0; i < points.length; i++) {
		reach = Math.max(reach, Math.abs(points[i][0] - center[0]), Math.abs(points[i][1] - center[1]) * k);
	}
	var scale = (Math.min(canvas.width, canvas.height) / 2 - 10) / (reach || 0.001);
	function xy(p) {
		return [canvas.width / 2 + (p[1] - center[1]) * k * scale, canvas.height / 2 - (p[0] - center[0]) * scale];
	}
	ctx.lineWidth = 3;
	for (var i = 0; i < lines.length; i++) {
		ctx.strokeStyle = lines[i].colour;
		ctx.beginPath();
		for (var j = 0; j < lines[i].points.length; j++) {
			var q = xy(lines[i].points[j]);
			if (j == 0) {
				ctx.moveTo(q[0], q[1]);
			} else {
				ctx.lineTo(q[0], q[1]);
			}
		}
		ctx.stroke();
	}
	if (mark) {
		var q = xy(mark);
		ctx.fillStyle = '#0000FF';
		ctx.beginPath();
		ctx.arc(q[0], q[1], 6, 0, 2 * Math.PI);
		ctx.fill();
	}
}
