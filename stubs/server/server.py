#!/usr/bin/env python3
# Stand-in for the app's own backend, which can't be had: the REST API with its uploaded files
# (port 8686, also the chat-bot at /nlp and the push send /api/sendUnicast), the H5 front pages
# (port 8687) and the chat server's presence page (port 9090, Openfire's presence plugin in the
# original; here it asks prosody's mod_webpresence). One process, standard library only, all state
# in memory. SMS is a sign-in service: the verification code is written to this server's log.
# Its fixed data (test questions, pet species, tags, avatar parts, colours, topics, places, pet talks)
# is in data/*.json beside it. Start: python3 stubs/server/server.py [--log FILE]
import argparse, email.parser, email.policy, html, json, math, mimetypes, os, random, re, shutil, signal
import struct, sys, tempfile, threading, time, urllib.parse, urllib.request, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HOST, API_PORT, FRONT_PORT, PRESENCE_PORT = '127.0.0.1', 8686, 8687, 9090
BASE_URL, FRONT_URL = 'http://%s:%d' % (HOST, API_PORT), 'http://%s:%d' % (HOST, FRONT_PORT)
XMPP_DOMAIN, WEBPRESENCE = 'localhost', 'http://127.0.0.1:5280/status/%s/text'
TOKEN_HEADER = 'token'              # the header named by Constant.LOGIN_TOKEN
CODE_TTL, FEED_GAP, PLAY_GAP = 300, 4 * 3600, 600
HERE = os.path.dirname(os.path.abspath(__file__))
DATA = {n[:-5]: json.load(open(os.path.join(HERE, 'data', n), encoding='utf-8'))
        for n in os.listdir(os.path.join(HERE, 'data')) if n.endswith('.json')}
SPECIES = {s['dictName']: s for s in DATA['pet_species']}
MOODS = ['很低落', '不开心', '一般', '开心', '非常开心']
UPLOAD_DIR = tempfile.mkdtemp(prefix='stub-server-upload-')
LOCK = threading.RLock()
LOG_FILE = None

# ---------------------------------------------------------------- state
users, phones, tokens, codes = {}, {}, {}, {}      # userId -> user; phone -> userId; token -> userId
pets, follows, remarks, blacklist = {}, {}, {}, set()  # follows[(a, b)] = time a followed b
feelings, comments, messages, amrs = {}, {}, [], {}
visits, cards, heads, uploads = [], {}, {}, {}    # cards[owner][fromId] = time; heads[imgName] = path
reports, feedbacks, pushes, logs = [], [], [], []
seq = {'user': 100000, 'pet': 0, 'feeling': 0, 'comment': 0, 'amr': 0}


def pic(path):
    """A person's or pet's picture as the app loads it: an absolute URL (callers don't prefix BASE_URL for
    these, while post media stay relative and are prefixed by the callers)."""
    return BASE_URL + path if path and path.startswith('/') else path


def next_id(kind):
    seq[kind] += 1
    return str(seq[kind])


def log(*a):
    line = time.strftime('%H:%M:%S ') + ' '.join(str(x) for x in a)
    print(line, file=sys.stderr, flush=True)
    if LOG_FILE:
        with open(LOG_FILE, 'a', encoding='utf-8') as f:
            f.write(line + '\n')


def now():
    return time.time()


def fmt(t, f='%Y-%m-%d %H:%M:%S'):
    return time.strftime(f, time.localtime(t))


class Biz(Exception):
    """A business error: answered with code 20000 and this readable message."""


class Reply:
    """Data with a message of its own (shown by the callers that read msg on success)."""
    def __init__(self, data, msg, code='10000'):
        self.data, self.msg, self.code = data, msg, code


def need(cond, msg):
    if not cond:
        raise Biz(msg)


def as_int(v, default=0):
    try:
        return int(float(v))
    except (TypeError, ValueError):
        return default


def page(items, b, size=10):
    n, s = max(1, as_int(b.get('pageNum'), 1)), max(1, as_int(b.get('pageSize'), size))
    return {'list': items[(n - 1) * s:n * s], 'total': len(items), 'isLastPage': n * s >= len(items),
            'pageNum': n, 'pageSize': s}


def params(b):
    p = b.get('params')
    return p if isinstance(p, dict) else {}


def age_of(birthday):
    m = re.match(r'\D*(\d{4})\D+(\d{1,2})\D+(\d{1,2})', birthday or '')
    if not m:
        return None
    y, mo, d = map(int, m.groups())
    t = time.localtime()
    return t.tm_year - y - ((t.tm_mon, t.tm_mday) < (mo, d))


def greet_type():
    return 'goodMorning' if 2 <= time.localtime().tm_hour < 14 else 'goodNight'

# ---------------------------------------------------------------- users


def new_user(phone):
    uid = next_id('user')
    users[uid] = {'userId': uid, 'phone': phone, 'userName': '宠友' + phone[-4:], 'headImg': pic('/static/headImgs/default.png'),
                  'sex': None, 'birthday': '', 'hobby': '', 'province': '', 'city': '', 'district': '', 'address': '',
                  'backgroundImg': pic('/static/bg/default.png'), 'backgroundColor': '#aeaeae', 'petId': None,
                  'headParts': {}, 'settings': {'isScreentContacts': 0}, 'friendCard': {}, 'contacts': [],
                  'hidden': set(), 'onlineMinutes': 0, 'created': now()}
    phones[phone] = uid
    return users[uid]


def user_json(u, me=None):
    p = pets.get(u['petId'])
    d = {k: u[k] for k in ('userId', 'userName', 'headImg', 'sex', 'birthday', 'hobby', 'province', 'city',
                           'district', 'address', 'backgroundImg')}
    d['hobby'] = u['hobby'] or None         # none: null (the callers split any string they get into tags)
    d.update(userJid=u['userId'] + '@' + XMPP_DOMAIN, petName=p['petName'] if p else '',
             petImg=pic(p['petImg']) if p else '', isFollowed=int(bool(me and (me['userId'], u['userId']) in follows)),
             remark=remarks.get((me['userId'], u['userId']), '') if me else '')
    if me is u:
        d['phone'] = u['phone']
    return d


def get_user(uid):
    u = users.get(str(uid) if uid is not None else None)
    need(u, '没有找到该用户')
    return u


def mutual(a, b):
    return (a, b) in follows and (b, a) in follows


def blocked(me, uid):
    return (me['userId'], uid) in blacklist

# ---------------------------------------------------------------- pets


def pet_mood(p):
    return max(1, p['mood'] - int((now() - p['moodTime']) // (6 * 3600)))


def pet_age(p):
    days = int((now() - p['adopted']) // 86400) + 1
    return '%d岁' % (days // 365) if days >= 365 else '%d天' % days


def pet_json(p, me):
    owner = users[p['userId']]
    left = max(0, int(p['nextFeed'] - now()))
    last_play = p['plays'].get(me['userId'], 0)
    return {'petId': p['petId'], 'userId': p['userId'], 'petName': p['petName'], 'sex': p['sex'],
            'petImg': p['petImg'], 'petWholeImg': p['petWholeImg'], 'petAgeDesc': pet_age(p),
            'favor': str(p['favor']), 'intimacy': str(p['intimacy']), 'moodValue': pet_mood(p) * 20,  # 0..100
            'moodValueDesc': MOODS[pet_mood(p) - 1], 'canFeed': left == 0, 'nextFeedTimeDiffSeconds': left,
            'nextFeedTime': fmt(max(p['nextFeed'], now())), 'feedIngNum': p['feeds'],
            'canPlay': now() - last_play >= PLAY_GAP, 'visitNum': owner.get('unseenVisits', 0),
            'newCardNum': len(cards.get(p['userId'], {})), 'amrTime': greet_type(),
            'backgroundColor': owner['backgroundColor']}


def pet_of(b, me, key='petId'):
    p = pets.get(str(b.get(key)))
    need(p, '没有找到这只宠物')
    return p


def follow_desc(t):
    return '在广场相遇' if str(t) == '1' else '在宠物空间相遇'


def touch_pet(p, me, kind):
    """A feed ("1") or play ("2") by me: mood up; the owner's closeness, or the pet's favour for a visitor."""
    p['mood'], p['moodTime'] = min(5, pet_mood(p) + 1), now()
    if me['userId'] == p['userId']:
        p['intimacy'] += 2 if kind == '1' else 1
    else:
        p['favor'] += 2 if kind == '1' else 1
        owner = users[p['userId']]
        owner['unseenVisits'] = owner.get('unseenVisits', 0) + 1
        visits.append({'ownerId': p['userId'], 'visitorId': me['userId'], 'interType': kind, 'time': now(),
                       'petName': p['petName']})

# ---------------------------------------------------------------- feelings


def live_comments(fid):
    return [c for c in comments.values() if c['feelingId'] == fid and not c['deleted']]


def can_see(f, me):
    if f['deleted'] or (me and (f['id'] in me['hidden'] or blocked(me, f['userId']))):
        return False
    if me and me['userId'] == f['userId']:
        return True
    lvl = f['viewLevel']
    return lvl == 1 or (lvl == 5 and me is not None and mutual(me['userId'], f['userId']))


def feeling_json(f, me):
    u, mid = users[f['userId']], me['userId'] if me else None
    ats = [{'note': users[a]['userName'], 'atUserName': users[a]['userName'], 'atUserId': a}
           for a in f['atUser'] if a in users]
    return {'id': f['id'], 'userId': u['userId'], 'userName': u['userName'], 'headImg': u['headImg'],
            'sex': u['sex'], 'content': f['content'], 'createTime': fmt(f['time'], '%Y-%m-%d %H:%M'),
            'commentsCount': len(live_comments(f['id'])), 'likeCount': len(f['likes']),
            'repsotCount': f['reposts'], 'isLiked': int(mid in f['likes']), 'isCollected': int(mid in f['collects']),
            'isTop': f['isTop'], 'atUsersNames': ats, 'topic': f['topic'], 'locatin': f['locatin'],
            'h5ShareUrl': FRONT_URL + '/recommendDetails?id=%s&isComment=0' % f['id'], 'auviType': f['auviType'],
            'aUrl': f['aUrl'], 'thumbnail': f['thumbnail'], 'size': f['size'],
            'imgUrls': [{'imgUrl': i} for i in f['imgUrls']], 'viewLevel': f['viewLevel']}


def visible(me, pred=lambda f: True, pinned=False):
    fs = [f for f in feelings.values() if can_see(f, me) and pred(f)]
    fs.sort(key=lambda f: ((f['isTop'] if pinned else 0), f['time']), reverse=True)
    return fs


def feeling_page(me, b, fs):
    pg = page(fs, b)
    pg['list'] = [feeling_json(f, me) for f in pg['list']]
    return pg


def get_feeling(fid):
    f = feelings.get(str(fid))
    need(f and not f['deleted'], '该帖子已被删除！')
    return f


def notify(to, me, handle, f, content='', content_type=1):
    """A square message for another user: 1 like, 2 comment, 3 reply, 4 repost, 5 collect."""
    if to and to != me['userId'] and to in users:
        messages.append({'to': to, 'handlerId': me['userId'], 'handle': handle, 'contentType': content_type,
                         'content': content, 'feelingId': f['id'], 'time': now(), 'unread': True})


def topics_in_use():
    count = {}
    for f in feelings.values():
        if not f['deleted']:
            for t in filter(None, f['topic'].split(',')):
                count[t] = count.get(t, 0) + 1
    return count

# ---------------------------------------------------------------- handlers
ROUTES = {}


def api(path, auth=True):
    def reg(fn):
        ROUTES[path] = (fn, auth)
        return fn
    return reg

# -- login and account (/user/* carry no token)


@api('/user/sendVerifyCode', auth=False)
def send_code(b, me):
    phone = str(b.get('phone') or '').strip()
    need(re.fullmatch(r'1\d{10}', phone), '请输入正确的手机号！')
    code = '%06d' % random.randint(0, 999999)
    codes[phone] = (code, now() + CODE_TTL)
    log('verify code for %s: %s' % (phone, code))
    return Reply({'phone': phone}, '验证码已发送')


def check_code(phone, code):
    c = codes.get(phone)
    need(c and c[1] > now() and c[0] == str(code or '').strip(), '验证码错误或已过期')
    del codes[phone]


@api('/user/login', auth=False)
def login(b, me):
    phone = str(b.get('phone') or '').strip()
    check_code(phone, b.get('verifyCode'))
    created = phone not in phones
    u = users[phones[phone]] if not created else new_user(phone)
    if created and b.get('InvitationCode'):
        u['invitationCode'] = b['InvitationCode']
    for t in [t for t, uid in tokens.items() if uid == u['userId']]:
        del tokens[t]                       # one device at a time: an older token stops working
    token = uuid.uuid4().hex
    tokens[token] = u['userId']
    p = pets.get(u['petId'])
    return Reply({'token': token, 'userId': u['userId'], 'petName': p['petName'] if p else '',
                  'headImg': u['headImg'], 'isRegistered': created}, '登录成功')


@api('/user/tokenIsEnable', auth=False)
def token_enable(b, me):
    return 'true' if me else 'false'


@api('/user/isUsedPhone', auth=False)
def is_used_phone(b, me):
    return {'isUsed': str(b.get('phone') or '').strip() in phones}


@api('/api/updateMyPhone')
def update_phone(b, me):
    phone = str(b.get('phone') or '').strip()
    need(re.fullmatch(r'1\d{10}', phone), '请输入正确的手机号！')
    need(phone not in phones or phones[phone] == me['userId'], '该手机号已被使用！')
    check_code(phone, b.get('verifyCode'))
    del phones[me['phone']]
    me['phone'], phones[phone] = phone, me['userId']
    return Reply({}, '修改成功')


@api('/api/exit')
def exit_(b, me):
    for t in [t for t, uid in tokens.items() if uid == me['userId']]:
        del tokens[t]
    return Reply({}, '退出成功')


@api('/api/queryMyInf')
def my_inf(b, me):
    return user_json(me, me)


@api('/api/queryPersonInf')
def person_inf(b, me):
    return user_json(get_user(b.get('userId')), me)


def edit(field, msg):
    def fn(b, me):
        me[field] = b.get(field) if field != 'sex' else as_int(b.get('sex'))
        return Reply({}, msg)
    return fn


api('/api/updateMyBirthday')(edit('birthday', '修改成功'))
api('/api/updateMySex')(edit('sex', '修改成功'))


@api('/api/updateMyAddress')
def update_address(b, me):
    for k in ('province', 'city', 'district', 'address'):
        me[k] = str(b.get(k) or '')
    return Reply({}, '修改成功')


@api('/api/queryTags')
def query_tags(b, me):
    return page([{'name': t} for t in DATA['tags']], b, 12)


@api('/api/updateMyTags')
def update_tags(b, me):
    tags = [str(t) for t in (b.get('tags') or []) if str(t).strip()]
    need(tags, '请选择标签！')
    need(len(tags) <= 12, '标签不可以超过12个哦！')
    me['hobby'] = ','.join(tags)
    return Reply({}, '保存成功')


@api('/api/addFeedback')
def add_feedback(b, me):
    need(str(b.get('content') or '').strip(), '请输入反馈内容')
    feedbacks.append({'userId': me['userId'], 'content': b['content'], 'phone': b.get('phone'), 'time': now()})
    return Reply({}, '我们已收到您的反馈！谢谢！')


@api('/api/queryMySettings')
def my_settings(b, me):
    return dict(me['settings'])


@api('/api/updateMySettings')
def update_settings(b, me):
    me['settings']['isScreentContacts'] = 1 if as_int(b.get('isScreentContacts')) == 1 else 0
    return dict(me['settings'])


@api('/api/updateContacts')
def update_contacts(b, me):
    me['contacts'] = [c for c in (b.get('contacts') or []) if isinstance(c, dict)]
    return {'count': len(me['contacts'])}


@api('/api/recordOnline')
def record_online(b, me):
    kind = str(b.get('type'))
    if kind == '1':
        me['onlineSince'] = now()
    elif kind == '2':
        me['onlineMinutes'] += 1
    elif kind == '3':
        me.pop('onlineSince', None)
    return {'onlineMinutes': me['onlineMinutes']}


@api('/api/logRecord')
def log_record(b, me):
    logs.append({'userId': me['userId'], 'record': b, 'time': now()})
    return {}


@api('/api/sendUnicast')
def send_unicast(b, me):
    alias = str(b.get('alias') or '')
    pushes.append({'from': me['userId'], 'alias': alias, 'title': b.get('title'), 'text': b.get('text'),
                   'ticker': b.get('ticker'), 'time': now()})
    log('push to %s: %s' % (alias, b.get('text')))
    return Reply({'sent': alias in users}, '推送已记录')

# -- adoption


@api('/api/queryPetTest')
def pet_test(b, me):
    return [q for q in DATA['pet_test'] if q['type'] == as_int(b.get('type'), 1) and q['order'] == as_int(b.get('order'))]


def dict_json(s):
    return {'dictName': s['dictName'], 'dictValue': s['dictValue'], 'petSex': s['petSex'],
            'petImg': pic('/static/pets/%s.png' % s['key'])}


@api('/api/queryPetSpecies')
def pet_species(b, me):
    name = str(b.get('dictName') or '')
    return dict_json(SPECIES.get(name) or random.choice(DATA['pet_species']))


@api('/api/countName')
def count_name(b, me):
    n = sum(p['petName'] == str(b.get('petName') or '').strip() for p in pets.values())
    return {'isRepeat': n > 0, 'count': n}


@api('/api/adoptPet')
def adopt_pet(b, me):
    need(not me['petId'], '你已经领养过宠物了')
    s, name = SPECIES.get(str(b.get('petSpecies') or '')), str(b.get('petName') or '').strip()
    need(s, '没有这种宠物')
    need(name, '请为你的宠物起个名字吧！')
    need(not any(p['petName'] == name for p in pets.values()), '已有相同名字的宠物，请更换一个吧！')
    pid = next_id('pet')
    pets[pid] = {'petId': pid, 'userId': me['userId'], 'petName': name, 'sex': '1' if as_int(b.get('petSex')) else '0',
                 'species': s['dictName'], 'petImg': '/static/pets/%s.png' % s['key'],
                 'petWholeImg': '/static/pets/%s_whole.png' % s['key'], 'adopted': now(), 'mood': 3,
                 'moodTime': now(), 'intimacy': 0, 'favor': 0, 'nextFeed': now(), 'feeds': 0, 'plays': {},
                 'pageDays': {}}
    me.update(petId=pid, userName=name + '的主人', sex=as_int(b.get('sex')), birthday=str(b.get('birthday') or ''),
              hobby=str(b.get('hobby') or ''), backgroundColor=str(b.get('backgroundColor') or '#aeaeae'))
    return Reply({'user': user_json(me, me), 'pet': pet_json(pets[pid], me)}, '领宠成功')

# -- avatar


def part_json(kind, part):
    return {'id': DATA['head_parts'][kind].index(part) + 1, 'partOfImgName': part['name'], 'partOfImgSex': part['sex'],
            'partOfImgUrl': '/static/headImgs/part/%s.png' % part['name'], 'createTime': '2019-01-01 00:00:00',
            'disable': 0}


@api('/api/queryHeadImgsBySex')
def query_heads(b, me):
    res, mine = {}, {}
    for kind, one in (('ups', 'up'), ('middles', 'middle'), ('downs', 'down')):
        parts = [p for p in DATA['head_parts'][kind] if me['sex'] is None or p['sex'] == me['sex']]
        res[kind] = [part_json(kind, p) for p in parts]
        cur = [p for p in DATA['head_parts'][kind] if p['name'] == me['headParts'].get(one)] or parts[:1]
        mine[one] = part_json(kind, cur[0]) if cur else None
    mine['userBackgroundColor'] = me['backgroundColor']
    res['myParts'] = mine
    return res


@api('/api/queryColors')
def query_colors(b, me):
    return [{'color': c} for c in DATA['colors']]


def set_head(me, name, path, color=None):
    m = re.fullmatch(r'(up_\w+?)_(middle_\w+?)_(down_\w+?)_([0-9a-fA-F]{6})', name or '')
    if m:
        me['headParts'] = {'up': m.group(1), 'middle': m.group(2), 'down': m.group(3)}
        heads[name] = path
        color = color or '#' + m.group(4)
    me['headImg'] = pic(path)
    if color:
        me['backgroundColor'] = color


@api('/api/isExistsHeadImg')
def head_exists(b, me):
    name = str(b.get('imgName') or '')
    if name in heads:                       # the same avatar was made before: it becomes mine at once
        set_head(me, name, heads[name])
        return {'isExists': True, 'imgUrl': heads[name]}
    return {'isExists': False}


@api('/api/updateMyHeadImg')
def update_head(b, me):
    path = str(b.get('imgUrl') or '')
    need(path, '请先上传头像')
    set_head(me, uploads.get(path, {}).get('stem'), path, b.get('userBackgroundColor'))
    return Reply('ok', '修改成功！')


@api('/api/updateHeadImgBackgroundColor')
def update_head_color(b, me):
    color = str(b.get('userBackgroundColor') or b.get('color') or '')
    need(re.fullmatch(r'#[0-9a-fA-F]{6}', color), '颜色格式不对')
    me['backgroundColor'] = color
    return Reply({'userBackgroundColor': color}, '修改成功')

# -- follows, remarks, blacklist, related users


@api('/api/follow')
def follow(b, me):
    other = get_user(b.get('followerId'))
    need(other is not me, '不能关注自己哦')
    key = (me['userId'], other['userId'])
    if as_int(b.get('disable')) == 1:       # 1: follow; 0: stop following (the callers send 0 when isFollowed == 1)
        if key not in follows:
            follows[key] = now()
            card = other['friendCard']
            age = age_of(me['birthday'])
            if (card.get('friendsSex') in (None, '') or str(card['friendsSex']) == str(me['sex'])) and \
                    (age is None or (card.get('ageMin') or 0) <= age <= (card.get('ageMax') or 200)):
                cards.setdefault(other['userId'], {})[me['userId']] = now()
    else:
        follows.pop(key, None)
    return sum(1 for (a, c) in follows if c == other['userId'])


def follow_record(me, a, b):
    """The follow a -> b (userId a, followerId b), shown as the person on the other side from me."""
    other = users[b] if a == me['userId'] else users[a]
    return {'userId': a, 'followerId': b, 'userName': other['userName'], 'headImg': other['headImg'],
            'userSex': other['sex'] or 0, 'followTime': fmt(follows[(a, b)]), 'followType': 1,
            'isFollowed': int((me['userId'], other['userId']) in follows),
            'isMutualFollowed': int(mutual(me['userId'], other['userId'])), 'isSelected': 0}


@api('/api/queryFollowedPerson')
def followed_person(b, me):
    p, mid = params(b), me['userId']
    kind, wd = as_int(p.get('type'), 1), str(p.get('wd') or '')
    pairs = [(a, c) for (a, c) in follows if (a == mid if kind == 1 else c == mid)]
    recs = [follow_record(me, a, c) for a, c in sorted(pairs, key=lambda k: follows[k], reverse=True)]
    pg = page([r for r in recs if wd in r['userName']], b)
    return pg


@api('/api/queryRelatedUsers')
def related_users(b, me):
    mid, wd = me['userId'], str(b.get('wd') or '')
    ids = {c for (a, c) in follows if a == mid} | {a for (a, c) in follows if c == mid}
    ids |= {p['alias'] for p in pushes if p['from'] == mid} | {p['from'] for p in pushes if p['alias'] == mid}
    return [user_json(users[i], me) for i in sorted(ids) if i in users and wd in users[i]['userName']]


@api('/api/updatePersonNote')
def update_note(b, me):
    other = get_user(b.get('chatterId'))
    remarks[(me['userId'], other['userId'])] = str(b.get('note') or '')
    return Reply({'note': remarks[(me['userId'], other['userId'])]}, '修改成功')


@api('/api/queryRemarkAndIsDefrinend')
def remark_and_defriend(b, me):
    other = get_user(b.get('chatterId'))
    return {'note': remarks.get((me['userId'], other['userId']), ''), 'isDefriend': int(blocked(me, other['userId']))}


@api('/api/updateIsDefriend')
def defriend(b, me):
    other = get_user(b.get('chatterId'))
    key = (me['userId'], other['userId'])
    if as_int(b.get('isDefriend')) == 1:
        blacklist.add(key)
    else:
        blacklist.discard(key)
    return Reply({'isDefriend': int(key in blacklist)}, '拉黑成功' if key in blacklist else '已取消拉黑')


@api('/api/queryMyDefriends')
def my_defriends(b, me):
    ids = sorted(c for (a, c) in blacklist if a == me['userId'] and c in users)
    return page([{'chatterId': c, 'chatter': user_json(users[c], me)} for c in ids], b)


@api('/api/reportPerson')
def report(b, me):
    need(str(b.get('content') or '').strip(), '请输入举报内容！')
    target = {k: b[k] for k in ('reportedId', 'feelingId', 'amrId', 'commentsId') if b.get(k) is not None}
    need(target, '举报对象不存在')
    reports.append({'userId': me['userId'], 'target': target, 'content': b['content'], 'phone': b.get('phone'),
                    'time': now()})
    return Reply({}, '举报成功！')

# -- feelings


@api('/api/addFeeling')
def add_feeling(b, me):
    content = str(b.get('content') or '')
    imgs = [i.get('imgUrl') if isinstance(i, dict) else str(i) for i in (b.get('imgUrls') or [])]
    need(content.strip() or imgs or b.get('aUrl'), '发布内容不能为空哦！')
    fid = next_id('feeling')
    at = [a for a in str(b.get('atUser') or '').split(',') if a in users]
    feelings[fid] = {'id': fid, 'userId': me['userId'], 'content': content, 'imgUrls': [i for i in imgs if i],
                     'topic': ','.join(t.strip() for t in str(b.get('topic') or '').split(',') if t.strip()),
                     'atUser': at, 'locatin': str(b.get('locatin') or ''),
                     'viewLevel': as_int(b.get('viewLevel'), 1) if as_int(b.get('viewLevel'), 1) in (1, 3, 5) else 1,
                     'auviType': as_int(b.get('auviType')), 'aUrl': str(b.get('aUrl') or ''),
                     'size': str(b.get('size') if b.get('size') is not None else ''),
                     'thumbnail': str(b.get('thumbnail') or ''), 'time': now(), 'isTop': 0, 'likes': set(),
                     'collects': set(), 'reposts': 0, 'deleted': False}
    return Reply({'id': fid}, '发布成功！')


@api('/api/queryFeelings')
def query_feelings(b, me):
    p, mid = params(b), me['userId']
    try:
        until = time.mktime(time.strptime(str(p.get('time')), '%Y-%m-%d %H:%M:%S')) + 1
    except (ValueError, OverflowError):
        until = now() + 1
    if as_int(p.get('isFollowed')) == 1:
        pred = lambda f: f['time'] <= until and (mid, f['userId']) in follows
    else:
        pred = lambda f: f['time'] <= until
    return feeling_page(me, b, visible(me, pred))


@api('/api/searchFeelingsByTopic')
def by_topic(b, me):
    t = str(params(b).get('topic') or '').strip('#')
    return feeling_page(me, b, visible(me, lambda f: t in f['topic'].split(',')))


@api('/api/searchFeelings')
def search_feelings(b, me):
    p = params(b)
    if p.get('location'):
        return feeling_page(me, b, visible(me, lambda f: f['locatin'] == p['location']))
    return feeling_page(me, b, visible(me, lambda f: matches(f, str(p.get('wd') or ''))))


def matches(f, wd):
    return any(wd.lower() in s.lower() for s in (f['content'], f['topic'], f['locatin'], users[f['userId']]['userName']))


@api('/api/queryMyPosts')
def my_posts(b, me):
    return feeling_page(me, b, visible(me, lambda f: f['userId'] == me['userId'], pinned=True))


@api('/api/queryMyCollects')
def my_collects(b, me):
    return feeling_page(me, b, visible(me, lambda f: me['userId'] in f['collects']))


@api('/api/queryPersonPosts')
def person_posts(b, me):
    uid = str(params(b).get('userId') or b.get('userId') or '')
    return feeling_page(me, b, visible(me, lambda f: f['userId'] == uid, pinned=True))


@api('/api/queryFeelingDetail')
def feeling_detail(b, me):
    f = feelings.get(str(b.get('id')))
    return feeling_json(f, me) if f and can_see(f, me) else None


def toggle(field, handle):
    def fn(b, me):
        f = get_feeling(b.get('id'))
        if as_int(b.get('isdel')) == 1:     # 1: like/collect; 0: take it back (sent when it is already set)
            if me['userId'] not in f[field]:
                f[field].add(me['userId'])
                notify(f['userId'], me, handle, f)
        else:
            f[field].discard(me['userId'])
        return len(f[field])
    return fn


api('/api/like')(toggle('likes', 1))
api('/api/collect')(toggle('collects', 5))


@api('/api/dislikeFeeling')
def dislike(b, me):
    f = get_feeling(b.get('feelingId'))
    (me['hidden'].add if as_int(b.get('disable'), 1) == 1 else me['hidden'].discard)(f['id'])
    return len(me['hidden'])


@api('/api/repostRecord')
def repost(b, me):
    f = get_feeling(b.get('feelingId'))
    f['reposts'] += 1
    f.setdefault('repostLog', []).append((me['userId'], as_int(b.get('repostPlatform')), now()))
    notify(f['userId'], me, 4, f)
    return f['reposts']


def own_feeling(b, me):
    f = get_feeling(b.get('feelingId'))
    need(f['userId'] == me['userId'], '只能操作自己的帖子')
    return f


@api('/api/setTopFeeling')
def set_top(b, me):
    f = own_feeling(b, me)
    for g in feelings.values():
        if g['userId'] == me['userId']:
            g['isTop'] = 0
    f['isTop'] = 1
    return 1


@api('/api/delSetTop')
def del_top(b, me):
    own_feeling(b, me)['isTop'] = 0
    return 0


@api('/api/delMyPost')
def del_post(b, me):
    own_feeling(b, me)['deleted'] = True
    return sum(1 for f in feelings.values() if f['userId'] == me['userId'] and not f['deleted'])


@api('/api/queryCommentsByFeelingId')
def query_comments(b, me):
    fid = str(params(b).get('feelingId') or '')
    cs = sorted((c for c in live_comments(fid) if not blocked(me, c['userId'])), key=lambda c: c['time'], reverse=True)
    pg = page(cs, b)
    pg['list'] = [comment_json(c) for c in pg['list']]
    return pg


def comment_json(c):
    u, r = users[c['userId']], users.get(c['replyUserId'] or '')
    return {'id': c['id'], 'userId': u['userId'], 'userName': u['userName'], 'headImg': u['headImg'],
            'sex': u['sex'] or 0, 'comments': c['comments'], 'createTime': fmt(c['time'], '%Y-%m-%d %H:%M'),
            'replyId': c['replyCommentId'] or c['id'], 'replyUserName': r['userName'] if r else ''}


@api('/api/comments')
def comment(b, me):
    f, text = get_feeling(b.get('feelingId')), str(b.get('comments') or '').strip()
    need(text, '评论内容不能为空哦！')
    reply_to = str(b.get('replyId') or '') or None
    cid = next_id('comment')
    comments[cid] = {'id': cid, 'feelingId': f['id'], 'userId': me['userId'], 'comments': text, 'time': now(),
                     'replyUserId': reply_to if reply_to in users else None,
                     'replyCommentId': str(b.get('replyCommentId') or '') or None, 'deleted': False}
    if reply_to in users and reply_to != f['userId']:
        notify(reply_to, me, 3, f, text, 2)
    notify(f['userId'], me, 3 if reply_to == f['userId'] else 2, f, text)
    return {'commendCount': str(len(live_comments(f['id']))), 'id': cid}   # read with getString


@api('/api/delComments')
def del_comment(b, me):
    c = comments.get(str(b.get('id')))
    need(c and not c['deleted'], '评论已被删除')
    need(me['userId'] in (c['userId'], feelings[c['feelingId']]['userId']), '只能删除自己的评论')
    c['deleted'] = True
    return {'commendCount': str(len(live_comments(c['feelingId'])))}


@api('/api/queryRecommendedTopics')
def rec_topics(b, me):
    used = topics_in_use()
    names = sorted(used, key=used.get, reverse=True) + [t for t in DATA['topics'] if t not in used]
    return [{'topic': t} for t in names[:max(1, as_int(b.get('size'), 10))]]


@api('/api/listPageSearchTopics')
def search_topics(b, me):
    wd = str(params(b).get('wd') or '')
    used = topics_in_use()
    names = list(used) + [t for t in DATA['topics'] if t not in used]
    return page([{'topic': t} for t in names if wd in t], b)


@api('/api/location')
def location(b, me):
    try:
        lat, lon = float(b.get('lat')), float(b.get('lon'))
    except (TypeError, ValueError):
        raise Biz('定位失败')
    return min(DATA['places'], key=lambda p: math.hypot(p['lat'] - lat, p['lon'] - lon))['name']


@api('/api/queryMessageCount')
def message_count(b, me):
    n = sum(1 for m in messages if m['to'] == me['userId'] and m['unread'])
    return {'unread': n > 0, 'count': n}


@api('/api/getSquMessages')
def square_messages(b, me):
    mine = [m for m in reversed(messages) if m['to'] == me['userId'] and m['handlerId'] in users]
    for m in mine:
        m['unread'] = False
    pg = page(mine, b, 20)
    pg['list'] = [{'handlerId': m['handlerId'], 'userName': users[m['handlerId']]['userName'],
                   'headImg': users[m['handlerId']]['headImg'], 'handle': m['handle'], 'contentType': m['contentType'],
                   'content': m['content'], 'feelingId': m['feelingId'], 'createTime': fmt(m['time'])}
                  for m in pg['list']]
    return pg

# -- pets


@api('/api/queryPetInf')
def pet_inf(b, me):
    u = get_user(b.get('userId')) if b.get('userId') else me
    p = pets.get(u['petId'])
    return {'user': {'userId': u['userId'], 'petId': u['petId'], 'userName': u['userName'], 'headImg': u['headImg'],
                     'remark': remarks.get((me['userId'], u['userId']), '')},
            'pet': pet_json(p, me) if p else None}


@api('/api/loginPetPage')
def login_pet_page(b, me):
    p = pets.get(str(b.get('petId'))) or pets.get(get_user(b.get('petOwnerId'))['petId'])
    need(p, '没有找到这只宠物')
    today = fmt(now(), '%Y-%m-%d')
    need(p['pageDays'].get(me['userId']) != today, '今天已经来过啦')   # once a day, so the page's reload stops
    p['pageDays'][me['userId']] = today
    if p['userId'] == me['userId']:
        p['intimacy'] += 1
        return Reply({}, '今日首次进入宠物空间，亲密度+1')
    return Reply({}, '欢迎来到%s的宠物空间' % p['petName'])


@api('/api/feed')
def feed(b, me):
    p = pet_of(b, me)
    left = int(p['nextFeed'] - now())
    need(left <= 0, '%s还不饿，%d分钟后再来喂吧' % (p['petName'], left // 60 + 1))
    p['nextFeed'], p['feeds'] = now() + FEED_GAP, p['feeds'] + 1
    touch_pet(p, me, '1')
    return Reply({'nextFeedTimeDiffSeconds': FEED_GAP}, '喂食成功！%s心情变好了' % p['petName'])


@api('/api/play')
def play(b, me):
    p = pet_of(b, me)
    need(now() - p['plays'].get(me['userId'], 0) >= PLAY_GAP, '%s玩累了，休息一会儿再来吧' % p['petName'])
    p['plays'][me['userId']] = now()
    touch_pet(p, me, '2')
    return Reply({}, '和%s玩耍成功！' % p['petName'])


@api('/api/addChatFavor')
def add_chat_favor(b, me):
    owner = get_user(b.get('petOwnerId'))
    p = pets.get(owner['petId'])
    need(p, 'TA还没有宠物')
    p['favor'] += 1
    return {'favor': p['favor']}


@api('/api/petMailbox')
def mailbox(b, me):
    box = cards.get(me['userId'], {})
    items = []
    for uid, t in sorted(box.items(), key=lambda kv: kv[1], reverse=True):
        u, p = users[uid], pets.get(users[uid]['petId'])
        items.append({'userId': uid, 'userName': u['userName'], 'userImg': u['headImg'], 'userSex': str(u['sex'] or 0),
                      'petName': p['petName'] if p else '', 'petImg': p['petImg'] if p else '',
                      'petSex': p['sex'] if p else '', 'petAgeDesc': pet_age(p) if p else '',
                      'followTypeDesc': follow_desc(1), 'followTime': fmt(t)})
    return page(items, b, 100)


@api('/api/delNewCard')
def del_card(b, me):
    cards.get(me['userId'], {}).pop(str(b.get('petOwnerId')), None)
    return 'ok'


@api('/api/queryFriendCard')
def friend_card(b, me):
    return dict(me['friendCard'])


@api('/api/updateFriendCard')
def update_friend_card(b, me):
    card = {}
    if str(b.get('friendsSex', '')) in ('0', '1'):
        card['friendsSex'] = str(b['friendsSex'])
    for k in ('ageMin', 'ageMax'):
        if b.get(k) is not None:
            card[k] = as_int(b[k])
    me['friendCard'] = card
    return 'ok'


@api('/api/queryPetFriends')
def pet_friends(b, me):
    mid, wd = me['userId'], str(params(b).get('wd') or '').strip()
    since = {}
    for (a, c), t in follows.items():
        if mid in (a, c):
            o = c if a == mid else a
            since[o] = min(t, since.get(o, t))
    items = []
    for o, t in sorted(since.items(), key=lambda kv: kv[1], reverse=True):
        p = pets.get(users[o]['petId'])
        if p and (not wd or wd in p['petName'] or wd in users[o]['userName']):
            d = pet_json(p, me)
            d.update(followTime=fmt(t), followType='1', followTypeDesc=follow_desc(1),
                     isNew='1' if o in cards.get(mid, {}) else '0', favor=str(p['favor']), moodValue=str(d['moodValue']),
                     feedIngNum=str(p['feeds']))
            items.append(d)
    return page(items, b, 20)


@api('/api/queryVisitors')
def query_visitors(b, me):
    me['unseenVisits'] = 0
    vs = [v for v in reversed(visits) if v['ownerId'] == me['userId'] and v['visitorId'] in users]
    pg = page(vs, b, 20)
    pg['list'] = [{'date': fmt(v['time'], '%Y-%m-%d'), 'interType': v['interType'],
                   'interactorName': users[v['visitorId']]['userName'],
                   'desc': ('给你的%s喂了食' if v['interType'] == '1' else '和你的%s玩耍了') % v['petName'],
                   'visitTime': fmt(v['time'], '%H:%M')} for v in pg['list']]
    return pg

# -- greetings (voice clips)


def amr_json(a, me):
    return {'id': a['id'], 'userId': a['userId'], 'url': a['url'], 'size': a['size'], 'likeCount': len(a['likes']),
            'isLike': int(me['userId'] in a['likes']), 'type': a['type'], 'amrUser': user_json(users[a['userId']], me)}


@api('/api/recordAmr')
def record_amr(b, me):
    url = str(b.get('url') or '')
    need(url in uploads, '请先上传录音')
    aid = next_id('amr')
    amrs[aid] = {'id': aid, 'userId': me['userId'], 'url': url, 'size': str(as_int(b.get('size'), 1)),
                 'type': greet_type(), 'time': now(), 'likes': set()}
    return {'id': aid}


@api('/api/queryAmrs')
def query_amrs(b, me):
    kind, shown = greet_type(), {str(i) for i in (b.get('ids') or [])}
    others = [a for a in sorted(amrs.values(), key=lambda a: a['time'], reverse=True)
              if a['type'] == kind and a['userId'] != me['userId'] and not blocked(me, a['userId'])]
    if shown:                                # a refresh asks for clips not shown yet
        others = [a for a in others if a['id'] not in shown]
        if not others:
            return None
    mine = [a for a in sorted(amrs.values(), key=lambda a: a['time']) if a['userId'] == me['userId']]
    morning = kind == 'goodMorning'
    return {'type': kind, 'title': '早安' if morning else '晚安',
            'text': '对宠友们说声早安吧' if morning else '对宠友们说声晚安吧',
            'amrs': [amr_json(a, me) for a in others[:5]], 'myAmr': amr_json(mine[-1], me) if mine else None}


def like_amr(on):
    def fn(b, me):
        a = amrs.get(str(b.get('id')))
        need(a, '这段录音不存在')
        (a['likes'].add if on else a['likes'].discard)(me['userId'])
        return {'likeCount': len(a['likes']), 'isLike': int(on)}
    return fn


api('/api/likeAmr')(like_amr(True))
api('/api/delLikeAmr')(like_amr(False))

# -- chat helpers


def label(u):
    return {'user_id': u['userId'], 'user_name': u['userName'], 'sex': u['sex'], 'hobby': u['hobby']}


@api('/api/getChatterbotParams')
def chatter_params(b, me):
    host = get_user(b.get('userId'))
    p = pets.get(host['petId'])
    need(p, 'TA还没有宠物')
    pet_label = {'pet_id': p['petId'], 'pet_name': p['petName'], 'pet_sex': p['sex'], 'species': SPECIES[p['species']]['dictValue'],
                 'mood': MOODS[pet_mood(p) - 1], 'intimacy': p['intimacy']}
    return {'user_label': label(me), 'pet_label': pet_label, 'host_label': label(host)}


@api('/api/queryPetTalk')
def pet_talk(b, me):
    other = get_user(b.get('chatterId'))
    pa, pb = pets.get(other['petId']), pets.get(me['petId'])
    a, c = pa['petName'] if pa else 'TA的宠物', pb['petName'] if pb else '我的宠物'
    talks = DATA['pet_talks']
    tpl = talks[as_int(b.get('templateId')) % len(talks)]
    return {'chatter': {'petName': pa['petName'] if pa else '', 'petId': other['petId'], 'petImg': pic(pa['petImg']) if pa else ''},
            'user': {'petName': pb['petName'] if pb else '', 'petId': me['petId'], 'petImg': pic(pb['petImg']) if pb else ''},
            'talk': [[{'content': q.format(a=a, b=c)}, {'content': r.format(a=a, b=c)}] for q, r in tpl]}


SESSIONS = {}


def chatbot(b):
    """The pet answers for its offline owner, built from what it is sent."""
    content = str(b.get('content') or '').strip()
    pet, host, user = (b.get(k) if isinstance(b.get(k), dict) else {} for k in ('pet_label', 'host_label', 'user_label'))
    if not content:
        return {'code': 30000, 'response': ''}
    if not pet.get('pet_name'):
        return {'code': 40000, 'response': ''}
    name, owner = pet['pet_name'], host.get('user_name') or '主人'
    turn = SESSIONS[str(b.get('sessionId'))] = SESSIONS.get(str(b.get('sessionId')), 0) + 1
    kind = as_int(b.get('message_type'), 1)
    if kind == 2:
        text = '%s收到了一张图片，等%s回来给TA看～' % (name, owner)
    elif kind == 3:
        text = '%s听了你的语音，会转告%s的～' % (name, owner)
    else:
        said = content.replace('你', '\0').replace('我', '你').replace('\0', '我')
        if re.search(r'(你好|hi|hello|嗨|早|晚安)', content, re.I):
            text = '%s你好呀！我是%s的%s%s～' % (user.get('user_name') or '', owner, pet.get('species') or '', name)
        elif re.search(r'[?？吗呢]$', content):
            text = '“%s”嗯……%s要想一想，等%s回来再告诉你～' % (said.rstrip('?？'), name, owner)
        else:
            text = '%s听到啦：“%s”' % (name, said)
        if turn == 1:
            text = '%s现在不在，我是%s，心情%s。' % (owner, name, pet.get('mood') or '不错') + text
    return {'code': 10000, 'response': text}

# -- uploads


def save_upload(filename, data):
    stem, ext = os.path.splitext(os.path.basename(filename or 'file'))
    name = uuid.uuid4().hex + (ext.lower() if re.fullmatch(r'\.\w{1,5}', ext or '') else '')
    with open(os.path.join(UPLOAD_DIR, name), 'wb') as f:
        f.write(data)
    path = '/upload/' + name
    uploads[path] = {'stem': stem, 'file': os.path.join(UPLOAD_DIR, name)}
    return path


def kind_of(filename, ctype):
    t = mimetypes.guess_type(filename or '')[0] or ''
    for k in ('image', 'audio', 'video'):
        if t.startswith(k) or (ctype or '').startswith(k):
            return k
    return 'audio' if (filename or '').lower().endswith('.amr') else 'image'


@api('/api/uploadfile')
def upload_file(b, me, files=()):
    f = [x for x in files if x[0] == 'file']
    need(f, '请选择文件')
    return save_upload(f[0][1], f[0][3])


@api('/api/uploadfiles')
def upload_files(b, me, files=()):
    fs = [x for x in files if x[0] == 'files']
    need(fs, '请选择文件')
    res = {'imgList': [], 'voiceList': [], 'videoList': []}
    for _, name, ctype, data in fs:
        k, path = kind_of(name, ctype), save_upload(name, data)
        key = {'image': 'imgList', 'audio': 'voiceList', 'video': 'videoList'}[k]
        res[key].append({{'image': 'imgUrl', 'audio': 'voiceUrl', 'video': 'videoUrl'}[k]: path})
    return res

# ---------------------------------------------------------------- generated pictures


def png(w, h, pix):
    raw = b''.join(b'\0' + bytes(c for x in range(w) for c in pix(x, y)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def rgb(c):
    return tuple(int(c[i:i + 2], 16) for i in (1, 3, 5))


def shapes(w, h, items):
    """items: (colour, cx, cy, rx, ry) ellipses in 0..1 units, later ones on top."""
    def pix(x, y):
        for col, cx, cy, rx, ry in reversed(items):
            if ((x / w - cx) / rx) ** 2 + ((y / h - cy) / ry) ** 2 <= 1:
                return rgb(col) + (255,)
        return 0, 0, 0, 0
    return png(w, h, pix)


PICS = {}


def picture(path):
    if path in PICS:
        return PICS[path]
    m = re.fullmatch(r'/static/pets/(\w+?)(_whole)?\.png', path)
    sp = {s['key']: s for s in DATA['pet_species']}
    parts = {p['name']: (k, p) for k, ps in DATA['head_parts'].items() for p in ps}
    if m and m.group(1) in sp:
        c = sp[m.group(1)]['color']
        data = shapes(96, 96, [(c, .5, .55, .36, .44) if m.group(2) else (c, .5, .5, .42, .42)])
    elif path.startswith('/static/headImgs/part/') and path[22:-4] in parts:
        kind, p = parts[path[22:-4]]
        oval = {'ups': (.5, .9, .48, .6), 'middles': (.5, .5, .4, .5), 'downs': (.5, .9, .48, .7)}[kind]
        data = shapes(96, 32, [(p['color'],) + oval])
    elif path == '/static/headImgs/default.png':
        data = shapes(96, 96, [('#aeaeae', .5, .5, .5, .5)])
    elif path == '/static/bg/default.png':
        data = png(16, 16, lambda x, y: (93, 215, 201, 255))
    else:
        return None
    PICS[path] = data
    return data

# ---------------------------------------------------------------- H5 front pages


def esc(s):
    return html.escape(str(s if s is not None else ''))


def btn(label, order, p=None):
    call = 'go(%s,%s)' % (json.dumps(order), json.dumps(p, ensure_ascii=False) if p is not None else 'undefined')
    return '<button onclick="%s">%s</button>' % (esc(call), esc(label))


PAGE = '''<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<title>%s</title><style>body{font-family:sans-serif;margin:12px;color:#333}button{margin:2px;border:1px solid #5dd7c9;
background:#fff;color:#17968c;border-radius:12px;padding:3px 10px}.card{border-bottom:1px solid #eee;padding:8px 0}
img{max-width:45%%;border-radius:8px}.muted{color:#999;font-size:12px}</style><script>
function getToken(t){if(t&&!/[?&]token=/.test(location.search)){location.replace(location.pathname+(location.search?location.search+'&':'?')+'token='+encodeURIComponent(t));}}
function go(order,p){if(!window.toMobile)return;if(p===undefined)window.toMobile.showInfoFromJs(order);else window.toMobile.showInfoFromJs(order,JSON.stringify(p));}
</script></head><body><h3>%s</h3>%s</body></html>'''


def user_btn(u):
    return btn(u['userName'], 'otherUser', {'userId': u['userId']})


def feeling_html(f, me, full=False):
    u = users[f['userId']]
    out = ['<div class="card">', user_btn(u), '<span class="muted">%s</span><p>%s</p>' % (
        fmt(f['time'], '%Y-%m-%d %H:%M'), esc(re.sub(r'<[^>]+>', ' ', f['content'])))]
    out += [btn('#' + t, 'topicDetails', {'topic': t}) for t in filter(None, f['topic'].split(','))]
    if f['locatin']:
        out.append(btn(f['locatin'], 'location', {'location': f['locatin']}))
    out += ['<img src="%s%s">' % (BASE_URL, esc(i)) for i in f['imgUrls'][:None if full else 1]]
    if f['auviType'] == 2:
        out.append(btn('全屏播放', 'fullplay', {'url': BASE_URL + f['aUrl'], 'progress': 0}))
    elif f['auviType'] == 1:
        out.append('<audio controls src="%s%s"></audio>' % (BASE_URL, esc(f['aUrl'])))
    out.append('<div class="muted">赞 %d · 评论 %d · 转发 %d</div>' % (len(f['likes']), len(live_comments(f['id'])), f['reposts']))
    if not full:
        out += [btn('详情', 'recommendDetails', {'id': f['id'], 'isComment': 0}),
                btn('评论', 'recommendDetails', {'id': f['id'], 'isComment': 1})]
    out.append(btn('分享', 'share', {'url': FRONT_URL + '/recommendDetails?id=%s&isComment=0' % f['id']}) + '</div>')
    return ''.join(out)


def feelings_html(me, pred):
    fs = visible(me, pred)
    return ''.join(feeling_html(f, me) for f in fs[:30]) or '<p class="muted">还没有内容</p>'


def users_html(me, us):
    return ''.join('<div class="card">%s %s</div>' % (user_btn(u), btn('聊天', 'chat', {
        'userId': u['userId'], 'userName': u['userName'], 'userHead': u['headImg'],
        'remark': remarks.get((me['userId'], u['userId']), '') if me else ''}))
        for u in us if not me or u is not me) or '<p class="muted">没有找到用户</p>'


def search_box(order='result'):
    return ('<input id="key" placeholder="搜索动态、话题、用户"><button onclick="go(%s,{key:document.getElementById(\'key\').value})">'
            '搜索</button>' % esc(json.dumps(order)))


SETUPS_ORDERS = ('config', 'recommendDetails', 'topicDetails', 'otherUser', 'result')  # what MyWebFragment answers


def answered(page, orders):
    """The page without the buttons whose call its host's JS interface doesn't answer."""
    return re.sub(r'<button onclick="go\(&quot;(\w+)&quot;.*?</button>',
                  lambda m: m.group(0) if m.group(1) in orders else '', page)


def front_page(path, q, me):
    g = lambda k: q.get(k, [''])[0]
    if path == '/':
        links = ['square', 'Setups', 'search', 'Explain', 'publicity', 'moreUser', 'agreement']
        return '宠遇', ''.join('<p><a href="/%s">/%s</a></p>' % (l, l) for l in links)
    if path == '/square':
        return '广场', search_box() + btn('更多用户', 'moreUser', {}) + feelings_html(me, lambda f: True)
    if path == '/Setups':
        if not me:
            return '我的', '<p class="muted">正在登录…</p>' + btn('设置', 'config', {})
        mid = me['userId']
        ups = [users[c] for (a, c) in follows if a == mid]
        return '我的', answered(('<p>%s</p>' % esc(me['userName']) + btn('设置', 'config', {}) + search_box()
                               + '<h4>我关注的</h4>' + users_html(me, ups) + '<h4>我的动态</h4>'
                               + feelings_html(me, lambda f: f['userId'] == mid)), SETUPS_ORDERS)
    if path == '/search':
        return '搜索', search_box() + btn('取消', 'cancel') + ''.join(
            btn('#' + t, 'topicDetails', {'topic': t}) for t in DATA['topics'])
    if path == '/result':
        key = g('key')
        us = [u for u in users.values() if key and key in u['userName']]
        return '搜索：' + key, '<h4>用户</h4>' + users_html(me, us) + '<h4>动态</h4>' + feelings_html(
            me, lambda f: bool(key) and matches(f, key))
    if path == '/topicDetails':
        t = g('topic')
        return '#' + t, feelings_html(me, lambda f: t in f['topic'].split(','))
    if path == '/location':
        loc = g('location')
        return loc, feelings_html(me, lambda f: f['locatin'] == loc)
    if path == '/recommendDetails':
        f = feelings.get(g('id'))
        if not f or not can_see(f, me):
            return '动态内容', '<p class="muted">该帖子已被删除！</p>'
        u = users[f['userId']]
        cs = sorted(live_comments(f['id']), key=lambda c: c['time'])
        return '动态内容', (feeling_html(f, me, True) + btn('和TA聊天', 'chat', {
            'userId': u['userId'], 'userName': u['userName'], 'userHead': u['headImg'], 'remark': ''})
            + '<h4 id="comments">评论</h4>' + ''.join('<div class="card">%s%s<p>%s</p>%s</div>' % (
                user_btn(users[c['userId']]), '<span class="muted"> 回复 %s</span>' % esc(users[c['replyUserId']]['userName'])
                if c['replyUserId'] else '', esc(c['comments']), btn('举报', 'complain', {'commentsId': c['id']}))
                for c in cs) + ('<script>location.hash="comments"</script>' if g('isComment') == '1' else ''))
    if path == '/otherUser':
        u = users.get(g('userId'))
        if not u:
            return '用户', '<p class="muted">没有找到该用户的信息！</p>'
        return u['userName'], ('<p>%s</p>' % esc(u['hobby']) + users_html(me, [u])
                               + feelings_html(me, lambda f: f['userId'] == u['userId']))
    if path == '/moreUser':
        return '更多用户', users_html(me, sorted(users.values(), key=lambda u: u['created'], reverse=True)[:50])
    if path == '/Explain':
        return '宠物功能介绍', ('<p>喂食：每隔4小时可以喂一次，宠物心情会变好，亲密度增加。</p><p>玩耍：和宠物玩耍同样让它开心，'
                          '每10分钟可以玩一次。</p><p>邮箱：有人关注你时会收到新的交友卡片。</p><p>早安/晚安：录一段语音问候宠友，'
                          '也能听到大家的问候。</p>' + btn('返回', 'cancel'))
    if path == '/publicity':
        if g('value') == '1':
            return '新的功能', '<ul><li>宠物空间：喂食、玩耍、访客记录</li><li>早安晚安语音问候</li><li>宠话：宠物替你聊天</li></ul>'
        return '宠遇', '<p>AI萌宠带你邂逅美好，快来加入吧！</p>'
    if path == '/agreement':
        return '用户协议', ('<p>欢迎使用宠遇。使用本应用即表示你同意：发布的内容须真实、合法，不得侵犯他人权益；'
                        '我们仅为提供服务使用你的手机号和你发布的内容；你可以随时在设置中退出登录。</p>')
    return None

# ---------------------------------------------------------------- presence page (Openfire's form)


def presence(jid):
    if not jid:
        return '<presence type="error"/>'
    try:
        req = urllib.request.Request(WEBPRESENCE % urllib.parse.quote(jid), headers={'Host': XMPP_DOMAIN})
        status = urllib.request.urlopen(req, timeout=3).read().decode().strip()
    except OSError:
        return '<presence type="error" from="%s"/>' % esc(jid)
    if status in ('', 'offline'):
        return '<presence type="unavailable" from="%s"/>' % esc(jid)
    show = '' if status == 'online' else '<show>%s</show>' % esc(status)
    return '<presence from="%s">%s<priority>0</priority></presence>' % (esc(jid), show)

# ---------------------------------------------------------------- HTTP


class Handler(BaseHTTPRequestHandler):
    server_version = 'StubServer/1.0'

    def log_message(self, f, *a):
        log('%s %s' % (self.server.kind, f % a))

    def send(self, status, body, ctype='application/json;charset=utf-8'):
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def envelope(self, code, msg, data=None):
        self.send(200, json.dumps({'code': code, 'msg': msg, 'data': data}, ensure_ascii=False))

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        u = urllib.parse.urlsplit(self.path)
        q = urllib.parse.parse_qs(u.query)
        kind = self.server.kind
        if kind == 'presence':
            if u.path == '/plugins/presence/status':
                return self.send(200, presence(q.get('jid', [''])[0]), 'text/xml;charset=utf-8')
            return self.send(404, 'not found', 'text/plain')
        if kind == 'front':
            with LOCK:
                me = users.get(tokens.get(q.get('token', [''])[0]))
                page_ = front_page(u.path, q, me)
            if page_ is None:
                return self.send(404, PAGE % ('404', '404', '<p>没有这个页面</p>'), 'text/html;charset=utf-8')
            return self.send(200, PAGE % (esc(page_[0]), esc(page_[0]), page_[1]), 'text/html;charset=utf-8')
        if u.path.startswith('/upload/') and u.path in uploads:
            with open(uploads[u.path]['file'], 'rb') as f:
                return self.send(200, f.read(), mimetypes.guess_type(u.path)[0] or 'application/octet-stream')
        pic = picture(u.path)
        if pic:
            return self.send(200, pic, 'image/png')
        if u.path in ROUTES or u.path == '/nlp':
            return self.envelope('10002', '请用POST请求')
        self.send(404, json.dumps({'code': '404', 'msg': 'not found', 'data': None}))

    def do_POST(self):
        if self.server.kind != 'api':
            return self.send(405, 'method not allowed', 'text/plain')
        path = urllib.parse.urlsplit(self.path).path
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        ctype = self.headers.get('Content-Type') or ''
        b, files = {}, []
        try:
            if ctype.startswith('multipart/'):
                msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                    b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + raw)
                for part in msg.iter_parts():
                    name, fn = part.get_param('name', header='content-disposition'), part.get_filename()
                    data = part.get_payload(decode=True) or b''
                    if fn is None:
                        b[name] = data.decode('utf-8', 'replace')
                    else:
                        files.append((name, fn, part.get_content_type(), data))
                extra = json.loads(b.get('reqJson') or '{}')
                b.update(extra if isinstance(extra, dict) else {})
            elif raw.strip():
                b = json.loads(raw.decode('utf-8'))
                b = b if isinstance(b, dict) else {}
        except ValueError:
            return self.envelope('20000', '请求格式不对')
        if path == '/nlp':
            with LOCK:
                r = chatbot(b)
            return self.send(200, json.dumps(r, ensure_ascii=False))
        if path not in ROUTES:
            return self.send(404, json.dumps({'code': '404', 'msg': 'not found', 'data': None}))
        fn, auth = ROUTES[path]
        with LOCK:
            me = users.get(tokens.get(self.headers.get(TOKEN_HEADER) or ''))
            if auth and not me:
                return self.envelope('10001', '登录信息失效，请重新登录')
            try:
                r = fn(b, me, files) if files or path.startswith('/api/upload') else fn(b, me)
            except Biz as e:
                return self.envelope('20000', str(e))
        if isinstance(r, Reply):
            return self.envelope(r.code, r.msg, r.data)
        self.envelope('10000', '操作成功', r)


class Server(ThreadingHTTPServer):
    request_queue_size, daemon_threads = 64, True


def serve(port, kind):
    srv = Server((HOST, port), Handler)
    srv.kind = kind
    threading.Thread(target=srv.serve_forever, name=kind, daemon=True).start()
    return srv


def main():
    global LOG_FILE
    ap = argparse.ArgumentParser(description='Stand-in for the app backend, H5 pages and presence page.')
    ap.add_argument('--log', help='also append the log (verification codes included) to this file')
    LOG_FILE = ap.parse_args().log
    for port, kind in ((API_PORT, 'api'), (FRONT_PORT, 'front'), (PRESENCE_PORT, 'presence')):
        serve(port, kind)
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    log('stand-in server: api %s, front pages %s, presence http://%s:%d, uploads in %s' % (
        BASE_URL, FRONT_URL, HOST, PRESENCE_PORT, UPLOAD_DIR))
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass
    finally:
        shutil.rmtree(UPLOAD_DIR, ignore_errors=True)


if __name__ == '__main__':
    main()
