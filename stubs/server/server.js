// Stands in for the app's backend: REST + socket.io, all state in memory (config.json and seed.json are read from disk).
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const PORT = +process.env.PORT || 8888;
const HOST = process.env.HOST || '127.0.0.1';
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));

// ---- state ----
const accounts = new Map(); // user_id (string) -> account record
let nextId = 1;
const byToken = new Map();
const messages = []; // undelivered offline messages
const reports = [];
const codes = new Map(); // gems transaction code -> {user, amount}
const transactions = [];

const md5 = s => crypto.createHash('md5').update(s).digest('hex');
const mewCode = s => md5(String(s).trim() + 'mewmew');

function newAccount(f) {
    const a = Object.assign({ user_id: String(nextId++), facebook_id: '', name: '', gender: '', birthday: '', region: 'private',
        avatar: '', type: '0', coin: '0', friends: new Set(), incoming: new Set(), outgoing: new Set(), blocked: new Set() }, f);
    a.token = 't' + crypto.randomBytes(16).toString('hex'); // no characters an unquoted org.json literal rejects
    accounts.set(a.user_id, a);
    byToken.set(a.token, a);
    return a;
}
const pub = a => ({ user_id: a.user_id, facebook_id: a.facebook_id, name: a.name, gender: a.gender, birthday: a.birthday,
    region: a.region, avatar: a.avatar, type: a.type, coin: a.coin });
const friendJson = a => Object.assign(pub(a), { location: a.region });
const find = pred => { for (const a of accounts.values()) if (pred(a)) return a; };

for (const b of seed.bots) newAccount(Object.assign({}, b, { type: '2' }));

// ---- http helpers ----
function send(res, code, body, type) {
    const data = Buffer.isBuffer(body) ? body : Buffer.from(typeof body === 'string' ? body : JSON.stringify(body));
    res.writeHead(code, { 'Content-Type': type || 'application/json; charset=utf-8', 'Content-Length': data.length });
    res.end(data);
}

function multipart(buf, boundary, fields, files) {
    const sep = Buffer.from('--' + boundary);
    let i = buf.indexOf(sep);
    while (i >= 0) {
        const start = i + sep.length;
        if (buf.slice(start, start + 2).toString() === '--') break;
        const headEnd = buf.indexOf('\r\n\r\n', start);
        const next = buf.indexOf(sep, headEnd);
        if (headEnd < 0 || next < 0) break;
        const head = buf.slice(start + 2, headEnd).toString();
        const data = buf.slice(headEnd + 4, next - 2);
        const name = (/name="([^"]*)"/.exec(head) || [])[1];
        if (/filename="/.test(head)) files[name] = { data, type: (/content-type:\s*([^\s;]+)/i.exec(head) || [])[1] || 'application/octet-stream' };
        else if (name !== undefined) fields[name] = data.toString('utf8');
        i = next;
    }
}

// Query, JSON, form and multipart fields all land in one map.
function params(req, url, buf) {
    const fields = Object.fromEntries(url.searchParams), files = {};
    const type = req.headers['content-type'] || '';
    if (buf.length) {
        if (type.includes('multipart/form-data')) multipart(buf, (/boundary=("?)([^";]+)\1/.exec(type) || [])[2], fields, files);
        else if (type.includes('json')) { try { Object.assign(fields, JSON.parse(buf.toString('utf8'))); } catch (e) {} }
        else Object.assign(fields, Object.fromEntries(new URLSearchParams(buf.toString('utf8'))));
    }
    return { fields, files };
}

const base = req => 'http://' + (req.headers.host || HOST + ':' + PORT);
const me = req => byToken.get((/^Bearer\s+(.+)$/.exec(req.headers.authorization || '') || [])[1]);

// ---- accounts ----
function accountReply(res, a, message) {
    if (!a) return send(res, 200, { status: false, message });
    send(res, 200, { status: true, user_token: a.token, data: pub(a), message: '' });
}

function login(p, res) {
    const f = p.fields;
    if (!f.token) return send(res, 200, { status: false, message: 'Missing token' });
    if (f.email !== undefined || f.device_id !== undefined) {
        const key = f.email !== undefined ? 'email' : 'device_id';
        if (mewCode(f[key]) !== f.token) return send(res, 200, { status: false, message: 'Invalid token' });
        return accountReply(res, find(a => a[key] === f[key].trim()), 'User not found');
    }
    accountReply(res, find(a => a.fbToken === f.token), 'User not found');
}

function create(kind, p, res) {
    const f = p.fields;
    if (!f.token) return send(res, 200, { status: false, message: 'Missing token' });
    if (kind === 'facebook') {
        if (find(a => a.fbToken === f.token)) return send(res, 200, { status: false, message: 'Account already exists' });
        return accountReply(res, newAccount({ fbToken: f.token, name: f.name || '', gender: f.gender || '', birthday: f.birthday || '',
            region: f.region || 'private', interested: f.interested || '', timezone: f.timezone || '' }));
    }
    const key = kind === 'google' ? 'email' : 'device_id';
    const v = String(f[key] || '').trim();
    if (!v || mewCode(v) !== f.token) return send(res, 200, { status: false, message: 'Invalid token' });
    if (find(a => a[key] === v)) return send(res, 200, { status: false, message: 'Account already exists' });
    const a = newAccount({ [key]: v, name: f.name || '', avatar: f.avatar || '' });
    if (!a.name) a.name = 'Guest ' + a.user_id;
    accountReply(res, a);
}

function distanceKm(lat1, lng1, lat2, lng2) {
    const r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
    const h = Math.sin(dLat / 2) ** 2 + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLng / 2) ** 2;
    return 12742 * Math.asin(Math.sqrt(h));
}

// ---- friends: each user keeps friends, incoming and outgoing requests, and whom he blocked ----
function unlink(a, b) {
    for (const [x, y] of [[a, b], [b, a]]) { x.friends.delete(y.user_id); x.incoming.delete(y.user_id); x.outgoing.delete(y.user_id); }
}
const friendActions = {
    add(a, b) {
        if (a === b || a.friends.has(b.user_id) || a.blocked.has(b.user_id) || b.blocked.has(a.user_id)) return { status: 0, message: 'Not allowed' };
        if (a.incoming.has(b.user_id)) return friendActions.accept(a, b).status ? { status: 1, message: 'Friends' } : { status: 0 };
        a.outgoing.add(b.user_id); b.incoming.add(a.user_id);
        return { status: 1, message: 'Request sent' };
    },
    accept(a, b) {
        if (!a.incoming.has(b.user_id)) return { status: false, message: 'No request' };
        unlink(a, b); a.friends.add(b.user_id); b.friends.add(a.user_id);
        return { status: true };
    },
    decline(a, b) { a.incoming.delete(b.user_id); b.outgoing.delete(a.user_id); return { status: true }; },
    unfriend(a, b) { a.friends.delete(b.user_id); b.friends.delete(a.user_id); return { status: true }; },
    block(a, b) { unlink(a, b); a.blocked.add(b.user_id); return { status: true }; },
    unblock(a, b) { a.blocked.delete(b.user_id); return { status: true }; },
    cancel(a, b) { a.outgoing.delete(b.user_id); b.incoming.delete(a.user_id); return { status: true }; },
};
const friendLists = { list: 'friends', incoming: 'incoming', outgoing: 'outgoing', blocked: 'blocked' };

function page(res, name) {
    const p = seed.pages[name];
    if (!p) return send(res, 404, '<h1>Not found</h1>', 'text/html; charset=utf-8');
    const esc = s => s.replace(/[&<>]/g, c => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;' })[c]);
    send(res, 200, `<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">`
        + `<title>${esc(p[0])}</title></head><body><h1>${esc(p[0])}</h1><p>${esc(p[1])}</p></body></html>`, 'text/html; charset=utf-8');
}

// ---- routes ----
function route(req, res, url, p) {
    const parts = url.pathname.split('/').filter(Boolean), [a0, a1, a2] = parts, key = parts.join('/');
    if (key === 'login') return login(p, res);
    if (a0 === 'user' && a1 === 'create' && ['facebook', 'device', 'google'].includes(a2 || 'facebook')) return create(a2 || 'facebook', p, res);
    if (key === 'config') {
        const c = JSON.parse(fs.readFileSync(path.join(__dirname, 'config.json'), 'utf8'));
        if (!c.chat_server) c.chat_server = base(req);
        return send(res, 200, c);
    }
    if (a0 === 'page' && a1) return page(res, a1);
    if (a0 === 'avatar' && a1) {
        const a = accounts.get(a1);
        return a && a.avatarFile ? send(res, 200, a.avatarFile.data, a.avatarFile.type) : send(res, 404, { status: false });
    }
    if (a0 === 'media' && a1) {
        const file = path.join(__dirname, 'media', path.basename(a1));
        return fs.existsSync(file) ? send(res, 200, fs.readFileSync(file), 'video/mp4') : send(res, 404, { status: false });
    }

    const u = me(req);
    if (!u) return send(res, key === 'user/info' ? 200 : 401, { status: false, message: 'Unauthorized' }); // the app clears its token on a 200 that holds no account
    const f = p.fields;
    if (a0 === 'user' && a1 === 'info') {
        const a = a2 ? accounts.get(a2) : u;
        return a ? send(res, 200, pub(a)) : send(res, 404, { status: false, message: 'User not found' });
    }
    if (key === 'user/update') {
        for (const k of ['name', 'gender', 'birthday']) if (f[k] !== undefined) u[k] = f[k];
        if (p.files.avatar) {
            u.avatarFile = p.files.avatar;
            u.avatar = base(req) + '/avatar/' + u.user_id + '?v=' + Date.now();
        }
        return send(res, 200, { status: true, user_token: u.token, data: pub(u) });
    }
    if (key === 'user/location') {
        u.lat = parseFloat(f.lat); u.lng = parseFloat(f.lng);
        return send(res, 200, { status: !isNaN(u.lat) && !isNaN(u.lng) });
    }
    if (key === 'user/nearhere') {
        const lat = parseFloat(f.lat), lng = parseFloat(f.lng), max = parseFloat(f.distance) || 10, out = [];
        for (const a of accounts.values()) {
            if (a === u || a.lat === undefined || isNaN(a.lat)) continue;
            const d = distanceKm(lat, lng, a.lat, a.lng);
            if (d <= max) out.push(Object.assign(pub(a), { distance: Math.round(d * 100) / 100 }));
        }
        return send(res, 200, out.sort((x, y) => x.distance - y.distance));
    }
    if (key === 'report') {
        if (!accounts.has(String(f.user))) return send(res, 404, { status: false });
        reports.push({ by: u.user_id, user: String(f.user), type: f.type || '1', time: Date.now() });
        return send(res, 200, { status: true });
    }
    if (a0 === 'friend' && friendLists[a1] && !a2) {
        return send(res, 200, [...u[friendLists[a1]]].map(id => accounts.get(id)).filter(Boolean).map(friendJson));
    }
    if (a0 === 'friend' && friendActions[a1]) {
        const b = accounts.get(a2);
        return b ? send(res, 200, friendActions[a1](u, b)) : send(res, 404, { status: false, message: 'User not found' });
    }
    if (key === 'message/send') {
        if (!accounts.has(String(f.receiver))) return send(res, 404, { status: false, message: 'User not found' });
        messages.push({ sender: u.user_id, receiver: String(f.receiver), message: String(f.message || ''), type: String(f.type || '1'), time: Date.now() });
        return send(res, 200, { status: true });
    }
    if (key === 'message/check') {
        const mine = messages.filter(m => m.receiver === u.user_id);
        for (const m of mine) messages.splice(messages.indexOf(m), 1);
        return send(res, 200, mine);
    }
    if (key === 'gems/code/create') {
        const code = crypto.randomBytes(8).toString('hex');
        codes.set(code, { user: u.user_id, amount: parseInt(f.amount || f.type, 10) || 0 });
        return send(res, 200, { status: true, code });
    }
    if (key === 'gems/code/update') {
        const c = codes.get(String(f.code || f.transaction_code || ''));
        if (!c || c.user !== u.user_id) return send(res, 400, { status: false, message: 'Invalid code' });
        codes.delete(String(f.code || f.transaction_code));
        u.coin = String((parseInt(u.coin, 10) || 0) + c.amount);
        const bought = seed.packages.find(p => p.gems === c.amount); // none for the video reward's code
        transactions.push({ user: u.user_id, transaction_id: String(transactions.length + 1), package_name: String(c.amount),
            transaction_price: bought ? bought.package_price : '0', create_date: new Date().toISOString().slice(0, 19).replace('T', ' ') });
        return send(res, 200, { status: true, coin: u.coin });
    }
    if (key === 'gems/packages') return send(res, 200, seed.packages);
    if (key === 'gems/transactions') {
        return send(res, 200, transactions.filter(t => t.user === u.user_id).map(({ user, ...t }) => t).reverse());
    }
    if (a0 === 'bot' && a1 === 'vod') {
        const b = accounts.get(a2 || String(f.user_id));
        if (!b || b.type !== '2') return send(res, 404, { status: false, message: 'Not a bot' });
        return send(res, 200, { status: true, url: /^\//.test(b.video) ? base(req) + b.video : b.video });
    }
    send(res, 404, { status: false, message: 'Not found' });
}

const server = http.createServer((req, res) => {
    const chunks = [];
    req.on('data', c => chunks.push(c));
    req.on('end', () => {
        const url = new URL(req.url, 'http://x');
        try { route(req, res, url, params(req, url, Buffer.concat(chunks))); } catch (e) { console.error(e); send(res, 500, { status: false, message: String(e) }); }
    });
});

// ---- socket.io ----
const io = new Server(server, { allowEIO3: true });
const room = id => 'u' + id;
const isOnline = id => (io.sockets.adapter.rooms.get(room(id)) || new Set()).size > 0;
const queue = []; // waiting: {s, u, gender filter}
const partner = new Map(); // socket id -> partner socket (random match)
const callPeer = new Map(); // user id -> user id (1:1 call)

function leaveMatch(s) {
    const i = queue.findIndex(q => q.s === s);
    if (i >= 0) queue.splice(i, 1);
    const p = partner.get(s.id);
    if (p) { partner.delete(s.id); partner.delete(p.id); p.emit('left'); }
}
const genderOk = (want, a) => !want || String(a.gender).charAt(0).toLowerCase() === String(want).charAt(0).toLowerCase();

io.on('connection', s => {
    let u = null;
    s.on('authenticate', d => {
        if (typeof d === 'string') { try { d = JSON.parse(d); } catch (e) {} }
        const a = byToken.get(String(d && d.token));
        if (!a) return s.emit('unauthorized', { message: 'Invalid token' });
        const first = !isOnline(a.user_id);
        u = a;
        s.join(room(u.user_id));
        s.emit('authenticated');
        if (first) for (const id of u.friends) io.to(room(id)).emit('online', +u.user_id);
    });
    const on = (ev, fn) => s.on(ev, (...args) => { if (u) fn(...args); });
    const obj = d => { if (typeof d === 'string') { try { return JSON.parse(d); } catch (e) {} } return d || {}; };

    on('online friend', () => s.emit('online friend', [...u.friends].filter(isOnline).map(Number)));
    on('matching', d => {
        leaveMatch(s);
        const want = obj(d).gender;
        const i = queue.findIndex(q => q.u.user_id !== u.user_id && genderOk(want, q.u) && genderOk(q.gender, u)
            && !q.u.blocked.has(u.user_id) && !u.blocked.has(q.u.user_id));
        if (i < 0) return queue.push({ s, u, gender: want });
        const q = queue.splice(i, 1)[0];
        partner.set(s.id, q.s); partner.set(q.s.id, s);
        s.emit('connecting', +q.u.user_id);
        q.s.emit('connecting', +u.user_id);
    });
    on('left', () => leaveMatch(s));
    // Relays to the receiver; message, call and accept come back as 'receiver offline' when he has no socket.
    for (const ev of ['message', 'typing', 'stop typing', 'action', 'call', 'accept']) on(ev, d => {
        const m = obj(d), to = String(m.receiver);
        if (ev === 'call' || ev === 'accept') {
            if (+m.status === 1) { callPeer.set(u.user_id, to); callPeer.set(to, u.user_id); }
            else if (callPeer.get(u.user_id) === to) { callPeer.delete(u.user_id); callPeer.delete(to); }
        }
        if (isOnline(to)) io.to(room(to)).emit(ev, d);
        else if (ev === 'message' || ev === 'call' || ev === 'accept') s.emit('receiver offline', d);
    });
    for (const ev of ['offer', 'answer', 'candidate']) on(ev, d => io.to(room(obj(d).id)).emit(ev, d));
    const peerOf = d => obj(d).id || callPeer.get(u.user_id);
    on('end call', d => {
        const to = peerOf(d);
        if (to) { io.to(room(to)).emit('end call'); callPeer.delete(u.user_id); callPeer.delete(String(to)); }
    });
    on('leave', d => {
        const p = partner.get(s.id), to = peerOf(d);
        if (p) p.emit('leave');
        else if (to) io.to(room(to)).emit('leave');
    });
    s.on('disconnect', () => {
        leaveMatch(s);
        if (u && !isOnline(u.user_id)) {
            for (const id of u.friends) io.to(room(id)).emit('offline', +u.user_id);
            callPeer.delete(u.user_id);
        }
    });
});

server.listen(PORT, HOST, () => console.log(`mew server stand-in on http://${HOST}:${PORT}`));
